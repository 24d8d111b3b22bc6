/*
 * Shows a loading dialog using the loadingStyle theme, with the normal message layout replaced by
 * a single image. The image's frame animation runs from onStart to onStop, so it restarts each
 * time the dialog is shown again.
 */
package com.rennovex.car.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.rennovex.car.R;

/**
 * 加载中对话框：只显示一个逐帧动画图片，不显示文字
 */
public class DialogImage extends ProgressDialog {
	private ImageView dialog_image;

	public DialogImage(Context context) {
		super(context, R.style.loadingStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the ProgressDialog's own message layout.
		setContentView(R.layout.dialog_view);
		dialog_image = (ImageView) findViewById(R.id.dialog_image);
		// R.anim.loading_gif must inflate to an AnimationDrawable, or the casts in onStart and
		// onStop fail.
		dialog_image.setBackgroundResource(R.anim.loading_gif);
	}

	@Override
	public void onStart() {
		// Started here rather than in onCreate because onCreate runs only once, while onStart runs
		// on every show.
		super.onStart();
		((AnimationDrawable) dialog_image.getBackground()).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		((AnimationDrawable) dialog_image.getBackground()).stop();
	}
}
