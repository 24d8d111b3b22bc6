/*
 * Shows a read-only summary of one car passed in the starting intent as a serializable Car under
 * the key car; onCreate binds seven text views and fills them once, with no network access.
 */
package com.rennovex.car.ui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;
import com.rennovex.car.common.util.StringUtil;
import com.rennovex.car.entity.car.Car;

public class NCarDetail extends BaseActivity implements View.OnClickListener
{

	private TextView n_car_detail_num_tv,n_car_detail_brand_tv,n_car_detail_set_tv,n_car_detail_model_tv;
	private TextView n_car_detail_oil_tv,n_car_detail_mileage_tv,n_car_detail_sn_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.nn_car_detail, true);
		setTitleText("车辆详情");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);
		this.initView();
		this.initDatas();
	}

	private void initView()
	{
		n_car_detail_num_tv=(TextView) this.findViewById(R.id.n_car_detail_num_tv);
		n_car_detail_brand_tv=(TextView) this.findViewById(R.id.n_car_detail_brand_tv);
		n_car_detail_set_tv=(TextView) this.findViewById(R.id.n_car_detail_set_tv);
		n_car_detail_model_tv=(TextView) this.findViewById(R.id.n_car_detail_model_tv);
		n_car_detail_oil_tv=(TextView) this.findViewById(R.id.n_car_detail_oil_tv);
		n_car_detail_mileage_tv=(TextView) this.findViewById(R.id.n_car_detail_mileage_tv);
		n_car_detail_sn_tv=(TextView) this.findViewById(R.id.n_car_detail_sn_tv);
	}

	private void initDatas()
	{
		// The caller must supply this extra, since every field below is read from it.
		Car car = (Car) this.getIntent().getSerializableExtra("car");

		n_car_detail_num_tv.setText(car.getCarNum());
		n_car_detail_brand_tv.setText(car.getCarBrand());
		n_car_detail_set_tv.setText(car.getCarSet());
		n_car_detail_model_tv.setText(car.getCarModel());
		
		// Numeric values are turned into text by concatenating them with an empty string.
		n_car_detail_oil_tv.setText(car.getOilVal()+"");
		n_car_detail_mileage_tv.setText(car.getCurtMileage()+"");
		// An absent or empty OBD serial shows a fixed placeholder instead.
		n_car_detail_sn_tv.setText(StringUtil.isNullOrEmpty(car.getObdSeq())?"暂无记录":car.getObdSeq());
	}

	@Override
	public void onClick(View v)
	{
		// The only listener registered is the top-bar left button, so any click closes the screen.
		finish();
	}

}
