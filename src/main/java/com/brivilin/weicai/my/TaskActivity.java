/*
 * Shows two task lists, TaskListFragment 1 and 2, switched by a two-button RadioGroup. The first
 * list is put in at start. The second is added to the container the first time its button is
 * checked and afterwards only hidden or shown, so both keep their state while the user switches.
 * The back icon closes the screen.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.base.BaseActivity;

public class TaskActivity extends BaseActivity {

	private TaskListFragment leftFragment,rightFragment;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		DensityUtil.init(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private RadioButton leftRadio,rightRadio;
	/**
	 * True until the right fragment has been added. It must be added exactly once, because adding
	 * the same fragment a second time makes FragmentManager throw.
	 */
	private boolean firstRightShow = true;

	/**
	 * The checked side gets white text and the other side the theme color.
	 */
	private void showLeftTab(){
		leftRadio.setTextColor(getResources().getColor(R.color.white));
		rightRadio.setTextColor(getResources().getColor(R.color.app_theme));

		getSupportFragmentManager().beginTransaction()
				.hide(rightFragment)
				.show(leftFragment)
				.commit();
	}

	private void showRightTab(){
		rightRadio.setTextColor(getResources().getColor(R.color.white));
		leftRadio.setTextColor(getResources().getColor(R.color.app_theme));

		if(firstRightShow){
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container,rightFragment)
					.hide(leftFragment)
					.show(rightFragment)
					.commit();
			firstRightShow = false;
		}else {
			getSupportFragmentManager().beginTransaction()
					.hide(leftFragment)
					.show(rightFragment)
					.commit();
		}

	}

	private void initViews(){
		findViewById(R.id.ivBack).setOnClickListener(this);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.rgTab);
		leftRadio = (RadioButton) findViewById(R.id.rbLeft);
		rightRadio = (RadioButton) findViewById(R.id.rbRight);

		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
					case R.id.rbLeft:
						showLeftTab();
						break;
					case R.id.rbRight:
						showRightTab();
						break;
				}
			}
		});

		leftFragment = TaskListFragment.newInstance(1);
		rightFragment = TaskListFragment.newInstance(2);

		// Only the left fragment is put in at start, in place of any restored after a recreation;
		// the right one waits until its tab is first chosen.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container,leftFragment)
				.commit();
	}

	/**
	 * Only the back icon registers this activity as its listener, so any click here closes the
	 * screen.
	 */
	@Override
	public void onSafeClick(View v) {
		finish();
	}
}
