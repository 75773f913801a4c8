/*
 * Lists orders, each row built from one ListOrder that bundles the order info, the order itself,
 * its product and its server. A row shows the order number, product name and image, area and
 * condition, status text, price and server contact. The status first decides whether the action
 * view or the server line is visible. The server check then decides the server line again. Both
 * the action view and the whole row open the order details screen with the order's uuid as an
 * extra.
 */
package com.module.service.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alanyan.ui.adapter.AlanYanBaseAdapter;
import com.common.utils.UniImageLoader;
import com.solvinia.chuangkebang.R;
import com.module.service.ui.ServiceOrderDetailsActivity;
import com.module.service.utils.StringFormatUtils;
import com.pb.oservice.OServiceCustBody.ListOrder;
import com.pb.oservice.OServiceCustBody.Order;
import com.pb.oservice.OServiceCustBody.OrderInf;
import com.pb.oservice.OServiceCustBody.OrderProd;
import com.pb.oservice.OServiceCustBody.OrderStatus;
import com.pb.oservice.OServiceCustBody.Server;

import java.util.List;

/**
 * 订单列表的 adapter
 */
public class ServiceOrderListAdapter extends AlanYanBaseAdapter<ListOrder> {
	
	public ServiceOrderListAdapter(List<ListOrder> data, Context context) {
		super(data, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ListOrder item = getItem(position);
		// The four parts are read once and made final so the click handlers below can use the
		// order.
		final OrderInf orderInf = item.getInfo();
		final Order order = item.getOrder();
		final OrderProd orderProd = item.getProd();
		final Server server = item.getServer();
		
		ViewsHolder holder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.service_item_my_order, null);
			holder = new ViewsHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewsHolder) convertView.getTag();
		}
		
		// 设置订单号
		holder.orderNumberView.setText("订单号:" + (orderInf.getOrderSn() == null ? "" : orderInf.getOrderSn()));
		
		// 设置订单名称
		holder.nameView.setText(orderProd.getProduct().getName());
		// 设置订单内容
		holder.contentView.setText(orderInf.getOrderAreaName() + "   " + item.getConditionName());
		
		// Only an order whose status equals ORDER_UNTAKEN_VALUE shows the action view; every other
		// status hides it and shows the server line.
		if (item.getOrder().getStatus().getNumber() == OrderStatus.ORDER_UNTAKEN_VALUE) {
			holder.actionView.setVisibility(View.VISIBLE);
			holder.serviceProviderView.setVisibility(View.GONE);
		}
		else {
			holder.actionView.setVisibility(View.GONE);
			holder.serviceProviderView.setVisibility(View.VISIBLE);
		}
		
		// 设置订单相应状态
		showStatus(item, holder);
		
		// 显示订单价格
		holder.priceView.setText("￥" + StringFormatUtils.getFormatedDoubleString(orderInf.getOrderMoney()));
		
		UniImageLoader.displayImage(orderProd.getProduct().getImg(), holder.iconView);
		
		// 服务商联系方式
		if (server.hasName()) {
			holder.serviceProviderView.setVisibility(View.VISIBLE);
			holder.serviceProviderView.setText("服务商信息:" + server.getName() + "  " + server.getMobile());
		}
		else {
			holder.serviceProviderView.setVisibility(View.GONE);
			holder.serviceProviderView.setText("");
		}
		
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// The action view and the row start the same screen with the same "uuid" extra, so a tap
		// on either ends the same way.
		holder.actionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ServiceOrderDetailsActivity.class);
				intent.putExtra("uuid",order.getUuId());
				getContext().startActivity(intent);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ServiceOrderDetailsActivity.class);
				intent.putExtra("uuid",order.getUuId());
				getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * The status text is the order's procedure name, not the status enum used above for
	 * visibility.
	 */
	private void showStatus(ListOrder item,ViewsHolder viewsHolder){
		viewsHolder.stateView.setText(item.getOrder().getProcedureName());
	}

	private class ViewsHolder {
		TextView orderNumberView;
		TextView nameView;
		TextView contentView;
		TextView stateView;
		TextView priceView;
		
		ImageView iconView;
		TextView serviceProviderView;
		TextView actionView;
		View actionContainer;
		
		public ViewsHolder(View view){
			orderNumberView = (TextView) view.findViewById(R.id.order_num);
			// The title and icon ids come from the com.alanyan library R classes; the other ids
			// come from the app's R.
			nameView = (TextView) view.findViewById(com.alanyan.ui.R.id.title);
			contentView = (TextView) view.findViewById(R.id.content);
			stateView = (TextView) view.findViewById(R.id.state);
			priceView = (TextView) view.findViewById(R.id.total_price);
			
			iconView = (ImageView) view.findViewById(com.alanyan.frame.R.id.icon);
			serviceProviderView = (TextView) view.findViewById(R.id.service_provider);
			actionView = (TextView) view.findViewById(R.id.order_action);
			actionContainer = view.findViewById(R.id.action_container);
		}
	}
}
