/*
 * Lists the services of the base whose id comes from the launching intent, with pull-down refresh
 * and pull-up paging. A refresh sends a null index and replaces the adapter's data. A load-more
 * sends the lastIndex returned by the previous successful parse and appends. The refresh flag
 * travels with each request's listener. That listener updates the adapter, the load-more switch
 * and the cursor, and stops both indicators when the request ends.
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
import com.module.base.ui.adapter.BaseMoreServerAdapter;
import com.pb.base.BaseCMDStub;

import java.util.ArrayList;

public class AllServerActivity extends BaseActivity implements PullableViewListener
{
	private PullListView listView;
	private BaseMoreServerAdapter adapter;

	/**
	 * The "baseid" extra written here is the one onCreate reads, falling back to 0 if it is
	 * absent.
	 */
	public static void startActivity(long baseId, Context from)
	{
		Intent intent = new Intent(from, AllServerActivity.class);
		intent.putExtra("baseid", baseId);
		from.startActivity(intent);

	}

	private long baseId;
	/**
	 * Holds the cursor from the last parsed reply. It is still null before the first success, and
	 * a failed parse never clears it.
	 */
	private String lastIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more_server);

		baseId = getIntent().getLongExtra("baseid", 0);

		listView = (PullListView) findViewById(R.id.listview);
		adapter = new BaseMoreServerAdapter(new ArrayList<BaseCMDStub.BaseServe>(), this);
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
		ActionHttpClient.requestBaseServe(baseId, null, new RequestForBaseServeRespListener(true));
	}

	private void load()
	{
		// Continues from the saved cursor, and the false flag tells the listener to append.
		ActionHttpClient.requestBaseServe(baseId, lastIndex, new RequestForBaseServeRespListener(false));
	}

	private class RequestForBaseServeRespListener extends ActionHttpResponseListener
	{

		private boolean isRefresh;

		public RequestForBaseServeRespListener(boolean isRefresh)
		{
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onReturnSuccess(ByteString body)
		{
			BaseCMDStub.CMDBaseServeResponse resp = null;
			try
			{
				resp = BaseCMDStub.CMDBaseServeResponse.parseFrom(body);
			} catch (InvalidProtocolBufferException e)
			{
				e.printStackTrace();
			}

			// A null resp means parsing threw. In that case only the dialog is shown, and the
			// adapter, the load-more switch and the cursor stay as they were.
			if (resp == null)
			{
				showInfoDialog("请求失败");
			}else{
				if (isRefresh)
				{
					adapter.refresh(resp.getBaseServeListList());
				}else{
					adapter.load(resp.getBaseServeListList());
				}
				// Ten rows count as a full page. A shorter reply, say 4 rows, disables further
				// pull-up loading until a later reply brings 10 or more.
				if (resp.getBaseServeListList().size() < 10)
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
			// Runs on both success and failure, so the spinner from whichever gesture started the
			// request is cleared.
			super.onFinish();
			listView.stopRefresh();
			listView.stopLoadMore();
		}

	}
}
