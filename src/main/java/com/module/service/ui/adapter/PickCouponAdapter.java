/*
 * Lists cards as checkable rows, each showing usable balance, face value and card number, and lets
 * a tap anywhere on the row toggle that card's tick. The ticks live in a set owned by the adapter,
 * not in the reused row views. Each toggle updates that set first and is then reported to the
 * listener given to the constructor, with the card and its new state.
 */
package com.module.service.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.solvinia.chuangkebang.R;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody.Card;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择优惠券的 adapter
 */
public class PickCouponAdapter extends AlanYanBaseAdapter<Card>{
	
	/**
	 * Receives each toggle; it may be null, in which case ticks are still tracked in the set but
	 * nobody is told.
	 */
	private OnCouponPickListener listener;

	/**
	 * The ticked cards, so a recycled row shows the tick of the card it now holds.
	 */
	private Set<Card> checkedCards = new HashSet<Card>();

	public PickCouponAdapter(List<Card> data, Context context, OnCouponPickListener listener) {
		super(data, context);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Card item = getItem(position);
		ViewsHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_item_coupon, null);
			holder = new ViewsHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewsHolder) convertView.getTag();
		}
		
		holder.balanceView.setText(StringFormatUtils.getFormatedDoubleString(item.getCanUesBal()));
		holder.totalView.setText("面值:" + StringFormatUtils.getFormatedDoubleString(item.getCardBal()));
		holder.idView.setText("创业券ID:" + item.getCardNo());
		// Set membership uses Card's equals and hashCode, so two cards that compare equal share
		// one tick.
		holder.checkBox.setChecked(checkedCards.contains(item));
		
		// The holder is copied into a final local so the click handler can reach it. The handler
		// is replaced on every bind, so a reused row always acts on the card it now shows.
		final ViewsHolder viewHolder = holder;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is flipped first and then read back, so the set and the listener both
				// see the new state; a second tap on a ticked card unticks it and removes it from
				// the set.
				viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
				if (viewHolder.checkBox.isChecked()) {
					checkedCards.add(item);
				} else {
					checkedCards.remove(item);
				}
				if (listener != null) {
					listener.onCouponPick(item, viewHolder.checkBox.isChecked());
				}
			}
		});

		
		return convertView;
	}
	
	private class ViewsHolder {
		CheckBox checkBox;
		TextView balanceView;
		TextView totalView;
		TextView idView;
		
		public ViewsHolder(View view){
			checkBox = (CheckBox) view.findViewById(R.id.check_box);
			balanceView = (TextView) view.findViewById(R.id.balance);
			totalView = (TextView) view.findViewById(R.id.total);
			idView = (TextView) view.findViewById(R.id.id_str);
		}
	}
	
	/**
	 * 优惠券点击事件回调接口
	 */
	public interface OnCouponPickListener{
		public void onCouponPick(Card data, boolean checked);
	}
	
}
