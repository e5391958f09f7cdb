/*
 * Shows a list of reference objects with known lengths in centimetres, plus a custom entry typed
 * into a dialog, and passes the chosen object's name, hint text and length on in an Intent. The
 * adapter, list, buttons and dialog are built first, then click handlers are attached, and last
 * the fixed entries are filled into the list that the adapter reads. The isSelectReference extra
 * picks where the choice goes. When it is true, the choice goes back to the caller as a result and
 * the screen closes. Otherwise AdjustActivity opens with the same extras.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.FixWayAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.FixWayBean;
import com.alrovel.druler.util.InputDialog;
import com.alrovel.druler.util.RulerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择参照物
 */
public class SelectAdjustWayActivity extends KeyboardBaseActivity {
	private ListView listView; //测量模式 列表
	/**
	 * The adapter holds this same list object, so changes show up only after notifyDataSetChanged.
	 */
	private List<FixWayBean> wayList = new ArrayList<FixWayBean>();
	private FixWayAdapter adapter;

	private RelativeLayout backLayout; //左上角_返回按钮
	private TextView customButton; //自定义 按钮
	/**
	 * Read once in initViews from the launching Intent. SettingActivity sets it to true, and it
	 * defaults to false when absent.
	 */
	private boolean selectReference = false; //是否要选择参照物 而不是跳转到测量界面
	private InputDialog inputDialog; //自定义 按钮的输入框



	private void initViews() {
		// The adapter is built on the still-empty wayList, and loadWays fills it later.
		adapter = new FixWayAdapter(SelectAdjustWayActivity.this, wayList, R.layout.fix_way_list_item);
		listView = (ListView) findViewById(R.id.ways_list);
		customButton = (TextView) findViewById(R.id.text);

		listView.setAdapter(adapter);
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);

		selectReference = getIntent().getBooleanExtra("isSelectReference", false);

		inputDialog = new InputDialog(this);
		inputDialog.create();
		inputDialog.setTitle("设置自定义参照物");
		inputDialog.setInputHint("输入参照物长度(cm)");
		// Asks for a plain number keyboard with no decimal flag, so custom lengths are typed as
		// whole centimetres such as 10.
		inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputDialog.setCancelable(true);
	}
	
	/**
	 * 加载data数据
	 */
	private void loadWays(){
		// Clearing first means a repeated call rebuilds the list without duplicate entries.
		wayList.clear();
		
		// Every length in this list is in centimetres; for example, a bank card's long side is
		// 8.55.
		FixWayBean bankcard1 = new FixWayBean();
		bankcard1.setName("银行卡(长边)");
		bankcard1.setSupply("用银行卡的长边来测量(如有隐私信息，请勿提交到网络上，以免泄漏个人信息)");
		bankcard1.setLength(8.55f);
		wayList.add(bankcard1);
		FixWayBean bankcard2 = new FixWayBean();
		bankcard2.setName("银行卡(短边)");
		bankcard2.setSupply("用银行卡的短边来测量(如有隐私信息，请勿提交到网络上，以免泄漏个人信息)");
		bankcard2.setLength(5.4f);
		wayList.add(bankcard2);

		FixWayBean idcard = new FixWayBean();
		idcard.setName("身份证(长边)");
		idcard.setSupply("用身份证的长边来测量(如有隐私信息，请勿提交到网络上，以免泄漏个人信息)");
		idcard.setLength(8.56f);
		wayList.add(idcard);

		FixWayBean ruler = new FixWayBean();
		ruler.setName("直尺(2CM)");
		ruler.setSupply("请选择尺刻度清晰部分来测量");
		ruler.setLength(2);
		wayList.add(ruler);


		FixWayBean onemoney = new FixWayBean();
		onemoney.setName("人民币一元硬币（第五套）");
		onemoney.setSupply("硬币越新，测量结果越准确哦");
		onemoney.setLength(2.5);
		wayList.add(onemoney);
		FixWayBean fivemoney = new FixWayBean();
		fivemoney.setName("人民币五角硬币（第五套）");
		fivemoney.setSupply("硬币越新，测量结果越准确哦");
		fivemoney.setLength(2.05f);
		wayList.add(fivemoney);

		FixWayBean monopoly = new FixWayBean();
		monopoly.setName("100块土豪金(宽边)");
		monopoly.setSupply("请尽量使纸币平展，测量区域是纸币宽边");
		monopoly.setLength(7.7f);
		wayList.add(monopoly);

		FixWayBean usb = new FixWayBean();
		usb.setName("USB接头(长边)");
		usb.setSupply("使用USB接头的长边来测量");
		usb.setLength(1.2f);
		wayList.add(usb);

		FixWayBean photo = new FixWayBean();
		photo.setName("一寸照片(长边)");
		photo.setSupply("使用照片的长边来测量");
		photo.setLength(3.5f);
		wayList.add(photo);

		FixWayBean yan1 = new FixWayBean();
		yan1.setName("烟盒GDX-1(长边，国内)");
		yan1.setSupply("使用烟盒的长边来测量");
		yan1.setLength(8.6f);
		wayList.add(yan1);

		FixWayBean yan2 = new FixWayBean();
		yan2.setName("烟盒GDX-2(长边，国内)");
		yan2.setSupply("使用烟盒的长边来测量");
		yan2.setLength(8.64f);
		wayList.add(yan2);

		FixWayBean yan3 = new FixWayBean();
		yan3.setName("软包烟盒(长边，国内)");
		yan3.setSupply("使用烟盒的长边来测量");
		yan3.setLength(8.3f);
		wayList.add(yan3);

		FixWayBean pingPongBall = new FixWayBean();
		pingPongBall.setName("乒乓球直径(国标)");
		pingPongBall.setSupply("使用乒乓球的直径来测量");
		pingPongBall.setLength(4);
		wayList.add(pingPongBall);

		FixWayBean traffic = new FixWayBean();
		traffic.setName("交通卡宽边(中国)");
		traffic.setSupply("使用交通卡的宽边来测量");
		traffic.setLength(5.4f);
		wayList.add(traffic);

		FixWayBean pen = new FixWayBean();
		pen.setName("铅笔长度(国标)");
		pen.setSupply("使用铅笔的长度来测量");
		pen.setLength(18.4f);
		wayList.add(pen);

		// Needed because the adapter is not told about the adds above any other way.
		adapter.notifyDataSetChanged();
	}
	
	private void setListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Extras use the keys ways, supply and length, which the receiving screen reads
				// back; SettingActivity reads length with getDoubleExtra.
				intent.putExtra("ways",wayList.get(position).getName());
				intent.putExtra("supply",wayList.get(position).getSupply());
				intent.putExtra("length",wayList.get(position).getLength());

				//如果只是选择调整 而不是跳转到测量界面
				if(selectReference){
					// Result code 1 is sent, but SettingActivity only checks that the returned
					// Intent is non-null. Closing this screen with the back button sends no
					// Intent, so the stored reference stays unchanged.
					setResult(1, intent);
					finish();
				}
				else{
					intent.setClass(SelectAdjustWayActivity.this,AdjustActivity.class);
					RulerUtils.startActivityWithAnim(SelectAdjustWayActivity.this, intent);
				}
			}
		});
		
		backLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});

		//自定义 按钮提示输入框
		customButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputDialog.show();
			}
		});

		//自定义 按钮 输入框确定按钮
		inputDialog.setNegativeButton("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input only shows a toast. Otherwise the text is parsed as centimetres, so
				// "10" becomes 10.0 and follows the same two routes as a list pick.
				if (!TextUtils.isEmpty(inputDialog.getInputText())) {

					Intent intent = new Intent();
					intent.putExtra("ways", "自定义参照物");
					// Custom entries carry an empty hint text.
					intent.putExtra("supply", "");
					intent.putExtra("length", Double.parseDouble(inputDialog.getInputText()));

					//如果只是选择调整 而不是跳转到测量界面
					if(selectReference){
						setResult(1, intent);
						finish();
					} else{
						intent.setClass(SelectAdjustWayActivity.this, AdjustActivity.class);
						RulerUtils.startActivityWithAnim(SelectAdjustWayActivity.this, intent);
					}
				} else {
					Toast.makeText(SelectAdjustWayActivity.this, "参数为空", Toast.LENGTH_SHORT).show();
				}
			}
		});

		inputDialog.setPositiveButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_way);
		
		// The views and the dialog must exist before setListeners attaches handlers to them.
		initViews();
		setListeners();
		
		// Runs last because it calls notifyDataSetChanged on the adapter created in initViews.
		loadWays();
	}

}
