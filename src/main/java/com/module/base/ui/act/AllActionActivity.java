/*
 * Shows a paged, pull-to-refresh list of activities for the base id taken from the launching
 * intent. The first load and every pull-down send a null index and replace the adapter's rows. A
 * pull-up sends the index saved from the last parsed response and appends the new rows. Each
 * request gets its own listener that carries the replace-or-append choice, and that listener's
 * finish hook stops both list indicators.
 */
package com.module.base.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alanyan.ui.pulllistview.PullListView;
import com.alanyan.ui.pulllistview.PullableViewListener;
import com.common.ui.BaseActivity;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.solvinia.chuangkebang.R;
import com.module.base.http.ActionHttpClient;
import com.module.base.http.ActionHttpResponseListener;
import com.module.base.ui.adapter.BaseMoreActionAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;
import java.util.List;

public class AllActionActivity extends BaseActivity implements PullableViewListener
{
	private PullListView listView;
	private BaseMoreActionAdapter adapter;

	/**
	 * Puts the id under the "baseid" extra, which onCreate reads back with 0 as the default.
	 */
	public static void startActivity(long baseId, Context from)
	{
		Intent intent = new Intent(from, AllActionActivity.class);
		intent.putExtra("baseid", baseId);
		from.startActivity(intent);

	}

	private long baseId;
	/**
	 * Paging cursor copied from the latest parsed response. It stays null until one arrives, so a
	 * pull-up before then sends null just as a refresh does.
	 */
	private String lastIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_action);

		baseId = getIntent().getLongExtra("baseid", 0);

		listView = (PullListView) findViewById(R.id.listview);
		adapter = new BaseMoreActionAdapter(new ArrayList<BaseCMDStub.BaseActivity>(), this);
		listView.setAdapter(adapter);
		listView.setPullableViewListener(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		refresh();
	}

	@Override
	public void onRefresh()
	{
		refresh();
	}

	@Override
	public void onLoadMore()
	{
		load();
	}

	private void refresh()
	{
		// A null index asks for the first page, and the true flag makes the listener replace the
		// rows rather than append them.
		ActionHttpClient.requestBaseActivity(baseId, null, new RequestForBaseActivityRespListener(true));
	}

	private void load()
	{
		ActionHttpClient.requestBaseActivity(baseId, lastIndex, new RequestForBaseActivityRespListener(false));
	}

	private class RequestForBaseActivityRespListener extends ActionHttpResponseListener
	{

		private boolean isRefresh;

		public RequestForBaseActivityRespListener(boolean isRefresh)
		{
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(ByteString body)
		{
			BaseCMDStub.CMDBaseActivityResponse resp = null;
			try
			{
				resp = BaseCMDStub.CMDBaseActivityResponse.parseFrom(body);
			} catch (InvalidProtocolBufferException e)
			{
				e.printStackTrace();
			}

			// When parsing fails, resp stays null, so lastIndex and the load-more setting keep
			// their previous values.
			if (resp == null)
			{
				showInfoDialog("请求失败");
			}else{
				List<BaseCMDStub.BaseActivity> data = resp.getBaseActivityListList();
				if (isRefresh)
				{
					adapter.refresh(data);
				}else{
					adapter.load(data);
				}
				// A reply with fewer than 10 rows is treated as the last page. For example, 7 rows
				// turn pull-up loading off, while 10 rows keep it on.
				if (data.size() < 10)
				{
					listView.setPullLoadEnable(false);
				}else{
					listView.setPullLoadEnable(true);
				}
				lastIndex = resp.getLastIndex();
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			// Both indicators are stopped because this one listener class serves both refresh and
			// load-more requests.
			listView.stopRefresh();
			listView.stopLoadMore();
		}

	}
}
