/*
 * Hosts a screen of small calculators, each opened from its own button as an InputDialog2 whose
 * message area shows both the intro text and the results. onCreate inflates the layout, findViews
 * caches the buttons, and bindListeners sends each click to a get… method, while the back area
 * finishes the activity. Each get… method builds a new dialog, sets its intro text and one or two
 * inputs with TextWatchers, then calls show with the clicked view. On every text change a watcher
 * parses the field text as numbers and replaces the message with a result or a range hint. Parse
 * failures become a generic error message.
 */
package com.alrovel.druler.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.InputDialog2;

import java.text.DecimalFormat;

public class UnitExchangeActivity extends KeyboardBaseActivity {
	/**
	 * These view references stay null until findViews runs in onCreate; bindListeners dereferences
	 * every one, so it must come after findViews.
	 */
	private TextView wHButton;
	private TextView inchesButton;
	private TextView bodyButton;
	private TextView bmiButton;
	private TextView pressButton;
	private TextView footButton;
	private TextView bestWatchButton;
	private RelativeLayout backLayout;

	/**
	 * Recomputes BMI from both inputs whenever either one changes, and returns quietly while a
	 * field is empty, so the intro text stays until both are filled. Height is range-checked
	 * before weight is parsed, so an out-of-range height hides a bad weight. Example: 170 cm and
	 * 65 kg give 1.7² = 2.89 and 65 / 2.89 = 22.49, the standard band.
	 */
	private void showBmi(final InputDialog2 d) {
		if (TextUtils.isEmpty(d.getInputText(1)))
			return;

		if (TextUtils.isEmpty(d.getInputText(2)))
			return;
		try {
			double height = Double.parseDouble(d.getInputText(1));

			if (height < 110 || height > 200) {
				d.setMessage("请输入110cm-200cm以内的身高");
				return;
			}

			double weight = Double.parseDouble(d.getInputText(2));

			// Weight has only a lower bound; any value at or above 25 passes.
			if (weight < 25) {
				d.setMessage("请输入大于25kg的体重");
				return;
			}

			// Converted to metres only after the checks, because the ranges above are in
			// centimetres.
			height = height / 100;

			double bmi = weight / Math.pow(height, 2);

			DecimalFormat df2 = new DecimalFormat("######0.00");

			// Every finite BMI lands in exactly one branch; a value such as 23.95, between the
			// rounded band edges, falls into the next band because each later test uses a strict
			// greater-than.
			if (bmi < 18.5) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n偏轻身材");
			} else if (bmi >= 18.5 && bmi <= 23.9) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n标准身材" + "\n据统计，BMI指数在22的人寿命最长，加油。");
			} else if (bmi > 23.9 && bmi <= 27.9) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n偏重身材");
			} else if (bmi > 27.9 && bmi <= 30.0) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n超重身材");
			} else if (bmi > 30.0 && bmi <= 35.0) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n轻度超重身材");
			} else if (bmi > 35.0 && bmi <= 40.0) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n中度超重身材");
			} else if (bmi > 40.0) {
				d.setMessage("BMI指数：" + df2.format(bmi) + "\n重度超重身材");
			}
		} catch (Exception e) {
			d.setMessage("请输入正确的参数");
		}
	}

	/**
	 * Each listener only forwards the clicked view to its get… method, so all dialog logic lives
	 * in those public methods.
	 */
	private void bindListeners() {
		wHButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getWH(v);
			}
		});

		inchesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getInches(v);
			}
		});

		bodyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getBody(v);
			}
		});

		bmiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getBMI(v);
			}
		});

		pressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getPress(v);
			}
		});

		footButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getHeightByFoot(v);
			}
		});

		bestWatchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnitExchangeActivity.this.getBestWatch(v);
			}
		});

		// Tapping the back area closes this activity through finish.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The IDs do not follow the field names (wHButton is easy_button, inchesButton is
	 * math_button1), so update this mapping whenever the layout changes.
	 */
	private void findViews() {
		wHButton = (TextView) findViewById(R.id.easy_button);
		inchesButton = (TextView) findViewById(R.id.math_button1);
		bodyButton = (TextView) findViewById(R.id.math_button3);
		bmiButton = (TextView) findViewById(R.id.math_button4);
		pressButton = (TextView) findViewById(R.id.math_button2);
		footButton = (TextView) findViewById(R.id.math_button5);
		bestWatchButton = (TextView) findViewById(R.id.life_button3);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
	}

	public void showBestWatchDistance(final InputDialog2 d) {
		// Returns without touching the message while either field is empty, so the intro text
		// stays visible.
		if (TextUtils.isEmpty(d.getInputText(1)) || TextUtils.isEmpty(d.getInputText(2)))
			return;
		try {
			double length = Double.parseDouble(d.getInputText(1));
			double resolution = Double.parseDouble(d.getInputText(2));
			// A zero resolution does not throw. Double division yields infinity or NaN, and that
			// value is what gets formatted.
			// Example: a height of 60 and a resolution of 1080 give 60 / 1080 × 3400 = 188.89 cm.
			double result = 3400 * (length / resolution);
			// The pattern keeps at least one integer digit and exactly two decimals.
			DecimalFormat df2 = new DecimalFormat("######0.00");
			d.setMessage("最佳观影距离：" + df2.format(result) + "cm");
		} catch (Exception e) {
			d.setMessage("请输入正确的参数");
		}
	}

	/**
	 * Both watchers call showBmi, so the result updates as either field is edited, whichever one
	 * is filled first.
	 */
	public void getBMI(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("当我们需要比较及分析一个人的体重对于不同高度的人所带来的健康影响时，BMI值是一个中立而可靠的指标。以下人群不适用该指标：\n1.未成年人；\n2.运动员；\n3.正在做重量训练；\n4.怀孕或哺乳中；\n5.身体虚弱或久坐不动的老人。");
		d.setFirstInput("身高(cm)", "请输入身高(110-200cm)", new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showBmi(d);
			}
		});
		d.setSecondInput("体重(kg)", "请输入体重(>=25kg)", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showBmi(d);
			}
		});
		d.show(v);
	}

	/**
	 * Uses the same two-watcher pattern as getBMI, with showBestWatchDistance doing the
	 * calculation.
	 */
	public void getBestWatch(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("根据电视尺寸，计算最佳观影距离");
		d.setFirstInput("屏幕高度", "请输入屏幕高度", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showBestWatchDistance(d);
			}
		});
		d.setSecondInput("垂直分辨率", "请输入垂直分辨率", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showBestWatchDistance(d);
			}
		});
		d.show(v);
	}

	/**
	 * A single-input dialog: the watcher derives all three measurements from height alone.
	 */
	public void getBody(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("本测量仅供参考");
		d.setFirstInput("身高(cm)", "请输入身高(110-200cm)", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(d.getInputText(1)))
					return;
				try {
					double height = Double.parseDouble(d.getInputText(1));

					if (height < 110 || height > 200) {
						d.setMessage("请输入110cm-200cm以内的身高");
						return;
					}
					// This format has no decimals, so a height of 170.6 shows as 171.
					DecimalFormat df2 = new DecimalFormat("######0");
					StringBuilder sb = new StringBuilder();
					sb.append("身高：" + df2.format(height) + "cm");
					sb.append("\n");
					// Each measure is height times a fixed ratio, truncated toward zero by the int
					// cast rather than rounded. Example: 170 cm gives 0.535 × 170 = 90.95, shown
					// as 90; the float ratios widen to double first, so 0.365f × 170 shows 62 and
					// 0.565f × 170 shows 96.
					sb.append("胸围：" + (int) (0.535 * height) + "cm");
					sb.append("\n");
					sb.append("腰围：" + (int) (0.365f * height) + "cm");
					sb.append("\n");
					sb.append("臀围：" + (int) (0.565f * height) + "cm");
					d.setMessage(sb.toString());
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		d.show(v);
	}

	/**
	 * No empty check comes before the parse here, so an empty field throws inside the try and
	 * shows the generic error message.
	 */
	public void getHeightByFoot(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("根据鞋长求身高，结果仅供参考。");
		d.setFirstInput("鞋长", "10cm-29cm", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					double shoeLength = Double.parseDouble(d.getInputText(1));

					if (shoeLength < 10 || shoeLength > 29) {
						d.setMessage("请输入鞋长(10-29cm)");
						return;
					}

					DecimalFormat df2 = new DecimalFormat("######0.00");

					// Shoe length is concatenated as a raw double, so 25 prints as 25.0, while the
					// height goes through the two-decimal format: 25 × 6.868 = 171.70.
					d.setMessage("鞋长：" + shoeLength + "cm" + "\n身高:"
							+ df2.format(shoeLength * 6.868) + "cm");
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});

		d.show(v);
	}

	/**
	 * The same diagonal calculation appears inline in both watchers, so any change to the formula
	 * must be made in both places.
	 */
	public void getInches(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("一般用于计算显示器屏幕的大小尺寸");
		d.setFirstInput("宽(cm)", "请输入宽(cm)", new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(d.getInputText(1)))
					return;

				if (TextUtils.isEmpty(d.getInputText(2)))
					return;
				try {
					double width = Double.parseDouble(d.getInputText(1));
					double height = Double.parseDouble(d.getInputText(2));

					// Gets the diagonal in centimetres by Pythagoras, then divides by 2.54 to give
					// inches. Example: 30 by 40 gives 50 cm, about 19.69 inches, and a
					// width-to-height ratio of 0.75.
					double result = Math.sqrt((Math.pow(width, 2))
							+ (Math.pow(height, 2)));
					result = result / 2.54f;

					DecimalFormat df2 = new DecimalFormat("######0.00");
					// A zero height does not throw: double division gives infinity, and that value
					// is formatted rather than caught.
					d.setMessage("英寸：" + df2.format(result) + "\n" + "宽高比:" + df2.format((width / height)));
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		d.setSecondInput("高(cm)", "请输入高(cm)", new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(d.getInputText(1)))
					return;
				if (TextUtils.isEmpty(d.getInputText(2)))
					return;
				try {
					double width = Double.parseDouble(d.getInputText(1));
					double height = Double.parseDouble(d.getInputText(2));

					double result = Math.sqrt((Math.pow(width, 2))
							+ (Math.pow(height, 2)));
					result = result / 2.54f;

					DecimalFormat df2 = new DecimalFormat("######0.00");
					d.setMessage("英寸：" + df2.format(result) + "\n" + "宽高比:" + df2.format((width / height)));
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		d.show(v);
	}

	/**
	 * The intro lists blood-pressure classification rules; typing an age replaces it with
	 * reference values for that age.
	 */
	public void getPress(View v) {
		final InputDialog2 d = new InputDialog2(this);
		StringBuilder sb = new StringBuilder();
		sb.append("首次测量血压数值为小于120/80mmHg者，认为是正常血压；\n");
		sb.append("首次测量血压数值120-139/80-89mmHg，认为是正常高值血压；\n");
		sb.append("首次测量血压≥140/90mmHg，但小于180/110mmHg，认为可能是高血压；\n");
		sb.append("非同日三次血压≥140/90mmHg，可诊断为高血压；\n");
		sb.append("首次测量血压≥180/110mmHg，认为很可能是高血压，建议立即降压治疗，到医疗机构进一步检查评估，密切监测血压，直到血压降至安全范围。");
		d.setMessage(sb.toString());
		d.setFirstInput("年龄", "请输入年龄(16-65岁)", new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int age;
				try {
					// Integer.parseInt rejects decimals and empty text, and both cases end in the
					// generic error message.
					age = Integer.parseInt(d.getInputText(1));

					// Ages outside 16-65 reset the message to the prompt instead of showing a
					// table row.
					if (age < 16 || age > 65) {
						d.setMessage("请输入年龄(16-65岁)");
						return;
					}

					// After the range check, these five-year bands, starting with 16-20, cover
					// every integer from 16 to 65 exactly once, so exactly one row is shown.
					if (age >= 16 && age <= 20) {
						d.setMessage("收缩压：男 115 女 110\n舒张压：男 73 女 70");
					} else if (age >= 21 && age <= 25) {
						d.setMessage("收缩压：男 115 女 110\n舒张压：男 73 女 71");
					} else if (age >= 26 && age <= 30) {
						d.setMessage("收缩压：男 115 女 112\n舒张压：男 75 女 73");
					} else if (age >= 31 && age <= 35) {
						d.setMessage("收缩压：男 117 女 114\n舒张压：男 76 女 74");
					} else if (age >= 36 && age <= 40) {
						d.setMessage("收缩压：男 120 女 116\n舒张压：男 80 女 77");
					} else if (age >= 41 && age <= 45) {
						d.setMessage("收缩压：男 124 女 122\n舒张压：男 81 女 78");
					} else if (age >= 46 && age <= 50) {
						d.setMessage("收缩压：男 128 女 128\n舒张压：男 82 女 79");
					} else if (age >= 51 && age <= 55) {
						d.setMessage("收缩压：男 134 女 134\n舒张压：男 84 女 80");
					} else if (age >= 56 && age <= 60) {
						d.setMessage("收缩压：男 137 女 139\n舒张压：男 84 女 82");
					} else if (age >= 61 && age <= 65) {
						d.setMessage("收缩压：男 148 女 145\n舒张压：男 86 女 83");
					}
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		d.show(v);
	}

	/**
	 * Does the inverse of getInches: from a diagonal in inches and a width-to-height ratio s, it
	 * solves h²(1 + s²) = l² for height, then takes width = s × h.
	 */
	public void getWH(View v) {
		final InputDialog2 d = new InputDialog2(this);
		d.setMessage("一般用于计算显示器屏幕的大小尺寸");
		d.setFirstInput("英寸", "请输入对角英寸", new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(d.getInputText(1)))
					return;

				if (TextUtils.isEmpty(d.getInputText(2)))
					return;
				try {
					double inches = Double.parseDouble(d.getInputText(1));
					double scale = Double.parseDouble(d.getInputText(2));
					// Example: 55 inches with a ratio of 1.7778 gives l = 139.7 cm, h = √(19516.09
					// / 4.1606) ≈ 68.49 cm and w ≈ 121.76 cm.
					double l = inches * 2.54;
					double h = Math.sqrt(l * l
							/ (scale * scale + 1.0));
					double w = scale * h;
					DecimalFormat df2 = new DecimalFormat("######0.00");
					d.setMessage("宽：" + df2.format(w) + "cm\n" + "高：" + df2.format(h)
							+ "cm");
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		// The hint shows the ratio is entered as one decimal rather than as 16:9; text with a
		// colon fails to parse and shows the error message.
		d.setSecondInput("宽高比", "请输入宽高比(16:9=1.7778)", new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(d.getInputText(1)))
					return;
				if (TextUtils.isEmpty(d.getInputText(2)))
					return;
				try {
					double inches = Double.parseDouble(d.getInputText(1));
					double scale = Double.parseDouble(d.getInputText(2));
					double l = inches * 2.54;
					double h = Math.sqrt(l * l
							/ (scale * scale + 1.0));
					double w = scale * h;
					DecimalFormat df2 = new DecimalFormat("######0.00");
					d.setMessage("宽：" + df2.format(w) + "cm\n" + "高：" + df2.format(h)
							+ "cm");
				} catch (Exception e) {
					d.setMessage("请输入正确的参数");
				}
			}
		});
		d.show(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before findViews, because findViewById searches the inflated
		// layout, and findViews must come before bindListeners, which uses the fields it fills.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.math_activity);
		findViews();
		bindListeners();
	}
}
