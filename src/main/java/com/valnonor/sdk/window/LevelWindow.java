/*
 * Shows level and rebate details for the user's grade. The text is built from a HomeDataResult
 * passed in by the caller, and spans color the key figures orange.
 */
package com.valnonor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.HomeDataResult;

public class LevelWindow extends BaseWindow {

    public TextView  noteText, descriptionText;
    public HomeDataResult homeData;

    /**
     * Binds the views right in the constructor, so data and data.getData() must be non-null.
     * setupViews does nothing.
     */
    public LevelWindow(Context context, HomeDataResult data) {
        super(context);
        this.homeData=data;
        bindLevelInfo();
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_level";
    }

    @Override
    public void setupViews() {

    }

    /** 显示内容数据 */
    public final void bindLevelInfo() {
        // 消费窗口区域的点击事件
        findViewByName("ll_window").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 空实现即可
            }
        });

        // 获取控件
        noteText = findViewByName("tv_conten2");

        // 设置提示文字颜色
        String fullText = noteText.getText().toString();
        // Colors characters 3 to 13 of the text already held by the layout. That text must be at
        // least 14 characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
        int startIndex = 3;
        int length = 11;
        int endIndex = startIndex + length;
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#FB8540"));
        ssb.setSpan(highlightSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        noteText.setText(ssb);

        // 设置详细文字内容
        descriptionText = findViewByName("tv_conten1");
        descriptionText.setText("当前等级V" + homeData.getData().getUser_grade_id() + "可享" + homeData.getData().getProportion() + "%返利，下一级V" + homeData.getData().getLast_grade_id() + "可享" + homeData.getData().getGrade_proportion() + "%返利");
        // 获取数据
        SpannableStringBuilder ssb2 = new SpannableStringBuilder(descriptionText.getText().toString());

        // These offsets depend on the fixed wording above: the prefix before the grade is 5
        // characters, "可享" is 2, and the text after the percentage up to the next "V" is 6. Take
        // grade 3 at 10% with next grade 4 at 15%. span1 covers 4–6 ("V3", where start1 - 1 pulls
        // in the V), span2 covers 8–11 ("10%", where +1 counts the %), span3 covers 17–19 ("V4")
        // and span4 covers 21–24 ("15%"). Changing the sentence shifts all four spans.
        int start1 = 5, len1 = ("" + homeData.getData().getUser_grade_id()).length();
        int end1 = start1 + len1;

        int start2 = end1 + 2, len2 = ("" + homeData.getData().getProportion()).length() + 1;
        int end2 = start2 + len2;

        int start3 = end2 + 6, len3 = ("" + homeData.getData().getLast_grade_id()).length() + 1;
        int end3 = start3 + len3;

        int start4 = end3 + 2, len4 = ("" + homeData.getData().getGrade_proportion()).length() + 1;
        int end4 = start4 + len4;

        // 应用颜色样式
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#FB8540"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#FB8540"));
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#FB8540"));
        ForegroundColorSpan span4 = new ForegroundColorSpan(Color.parseColor("#FB8540"));

        ssb2.setSpan(span1, start1 - 1, end1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(span2, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(span3, start3, end3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb2.setSpan(span4, start4, end4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        descriptionText.setText(ssb2);
    }


}
