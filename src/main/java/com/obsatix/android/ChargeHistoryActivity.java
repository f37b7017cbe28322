/*
 * Lists the user's recharge orders one page at a time. Both the initial call in onCreate and a
 * click on the list footer run invalidateListView, which starts a GetChargeHistory task for the
 * current page with a page size of 20. The task parses the JSON reply, appends the orders to the
 * shared list, advances page, and tells MyAdapter to redraw. onPreExecute creates list on the
 * first run, so until then the adapter treats a null list as empty. Paging stops when the last
 * order id of a reply matches the last one already stored.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.Charge;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeHistoryActivity extends BaseActivity implements OnClickListener{

	ListView listview ;
	MyAdapter adapter;
	int page = 1;// 历史充值记录页数从1开始
	
	/**
	 * Null until the first task's onPreExecute; it is read and written only on the main thread
	 * (onPreExecute, onPostExecute, adapter).
	 */
	List<Charge> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(findId("charge_history", "layout"));
        listview = (ListView) findViewById(findId("listview", "id"));
        adapter = new MyAdapter();
        // The footer is added before setAdapter, which older platform versions require.
        listview.addFooterView(getFooterView());
        listview.setAdapter(adapter);
        
        setViews();
        invalidateListView();// 从服务器获取充值记录数据
	}
	

	public void setViews(){
		findViewById(findId("back", "id")).setOnClickListener(this);
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("charge_history_title", "string"));
	}
	
	// 获取充值数据
	private void invalidateListView(){
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		String email = user.getEmail();
		// Both branches send uuid, begin and end times of "0", the current page and a size of 20.
		if (email==null || email.equals("")) {
			// 匿名用户没有邮箱,name传递user.uuid
			new GetChargeHistory().execute(user.uuid,"0","0",page+"","20");
		}else{
			new GetChargeHistory().execute(user.uuid,"0","0",page+"","20");
		}
	}
	
	
    /**
     * Colours the characters from start up to end (end excluded) with the hint colour; callers
     * pass the length of the label prefix, such as 0 to 3 for the money label.
     */
    private SpannableStringBuilder getSpan(String s,int start,int end){
    	SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        //设置前景色为提示色
        int hintColor = getResources().getColor(findId("hint", "color"));
        ssb.setSpan(new ForegroundColorSpan(hintColor), start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
	
	/**
	 * Turns an epoch time in seconds into local "yyyy-MM-dd HH:mm:ss"; "60" gives 1970-01-01
	 * 00:01:00 in UTC. Non-numeric text makes Long.parseLong throw NumberFormatException.
	 */
	private String getFormatTime(String second){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		long time = Long.parseLong(second);
    	// time is a long, so the multiplication does not overflow int.
    	Date d = new Date(1000*time);// 服务器后传过来的时间是以秒为单位的，所以要乘以1000，转换成毫秒
    	return sdf.format(d);
    }
	
	
	class GetChargeHistory extends AsyncTask<String, String, String>{
		ProgressDialog dialog;
		Context context = ChargeHistoryActivity.this;
		@Override
		protected String doInBackground(String... params) {
			// params:0-uuid 1-begintime 2-endtime 3-page 4-size
			String history = new AsyncUuzuRunner().chargeHistory(params[0],params[1],params[2],params[3],params[4]);
			return history;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog always exists here because onPreExecute created it.
			dialog.dismiss();
			MyLog.e("GetChargeHistory  result==null", String.valueOf(result==null));
			if (result==null) {
				new MyToast(context, "获取数据失败").show();
			}else{
				try {
					MyLog.e("GetChargeHistory", result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					// Only status 0 is parsed; any other status gives the failure toast.
					if (status == 0) {
						JSONObject obj;
						JSONArray arr;
						obj = json.getJSONObject("data");
						arr = obj.getJSONArray("orders");
						
						// An empty order array returns before notifyDataSetChanged, so the list
						// and page stay unchanged.
						if (arr.length() == 0) {
							new MyToast(context, "没有找到您的充值记录").show();
							return;
						}else{
							Charge ch = new Charge();// 此处用于存储每一页的最后一个元素，便于同下一页最后一个元素比较，看是否相等，如果相等，则表明已经是最后一页了
							obj = arr.getJSONObject(arr.length()-1);
							ch.orderId = obj.getString("oid");
							// The comparison uses Charge.equals with only orderId filled in ch,
							// against the last stored entry; a first page is always accepted.
							if (list.size() == 0 || !ch.equals(list.get(list.size()-1))) {
								// A reply of 20 orders on page 1 appends 20 rows and moves page to
								// 2. A missing key throws JSONException partway through, and the
								// rows already added stay in the list.
								for (int i = 0; i < arr.length(); i++) {
									JSONObject j = arr.getJSONObject(i);
									Charge c=new Charge();
									c.account=j.getString("account");
									c.time=j.getString("time");
									c.orderId=j.getString("oid");
									c.operator_id=j.getString("operator_id");
									c.channel=j.getString("channel");
									c.money=j.getString("money");
									c.u_money=j.getString("u_money");
									list.add(c);
									MyLog.e("Channel is null?", "c.channel->"+(c.channel==null));
								}
								page += 1;
								new MyToast(context, "获取数据成功").show();
							}else{
								new MyToast(context, "已经到最后一条充值记录了").show();
								return;
							}
						}
					}else{
						new MyToast(context, "获取数据失败").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new MyToast(context, "获取数据失败").show();
				}
				// Reached after success, a non-zero status or a parse error; the early returns
				// above skip the redraw.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "获取充值记录数据...");
			if (list == null) {
				list = new ArrayList<Charge>();
			}
		}
		
	}
	
	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater ;
		
		public MyAdapter(){
			inflater = LayoutInflater.from(ChargeHistoryActivity.this);
		}
		
		@Override
		public int getCount() {
			// Reports zero rows before the first task has created the list.
			return list==null ? 0 :list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Charge.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Charge ch = list.get(position);
			ViewHolder holder;
			// Row views are inflated once and then reused with their ViewHolder kept in the tag,
			// so the findViewById lookups run only for new rows.
			if (convertView == null) {
				convertView = inflater.inflate(findId("charge_history_item", "layout"), null);
				holder = new ViewHolder();
				holder.tv_orderId=(TextView) convertView.findViewById(findId("orderId", "id"));
				holder.tv_status=(TextView) convertView.findViewById(findId("status", "id"));
				holder.tv_money=(TextView) convertView.findViewById(findId("money", "id"));
				holder.tv_type=(TextView) convertView.findViewById(findId("type", "id"));
				holder.tv_time=(TextView)convertView.findViewById(findId("time", "id"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_orderId.setText(getSpan("订单号:" + ch.orderId, 0, 4));
			// Every row shows the same success text, whatever the order data holds.
			holder.tv_status.setText("充值成功");
			holder.tv_money.setText(getSpan("金额:" + ch.money, 0, 3));
			holder.tv_type.setText(ch.channel);
			holder.tv_time.setText(getFormatTime(ch.time));
			
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		TextView tv_orderId;
		TextView tv_status;
		TextView tv_money;
		TextView tv_type;
		TextView tv_time;
	}
	
	private View getFooterView() {
		View convertView = LayoutInflater.from(this).inflate(findId("charge_history_footerview", "layout"), null);
		TextView title = (TextView) convertView.findViewById(findId("get_more_history", "id"));
		title.setText("获取更多历史记录");
		// Each footer click fetches the page number currently stored in page.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				invalidateListView();// 获取下一页用户充值记录
			}
		});
		return convertView;
	}


	@Override
	public void onClick(View v) {
		// Only the back button is handled; the keyboard is dismissed before finishing.
		if (v.getId()==findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		}
	}
}
