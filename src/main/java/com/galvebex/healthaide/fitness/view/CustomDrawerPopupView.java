/*
 * Shows a drawer popup holding a two-level filter list in which tapping a top-level row expands or
 * collapses its sub-options inline. onCreate binds the option arrays and starting selection to an
 * AdapterDrawerPopup and turns each tapped row position back into a top-level or sub-option index.
 * The chosen pair is kept in this view's fields and passed to the registered DrawerPopupCallBack
 * when the done button is pressed, while reset passes -1 for both. Either button also dismisses
 * the popup.
 */
package com.galvebex.healthaide.fitness.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.fitness.adapter.AdapterDrawerPopup;
import com.lxj.xpopup.core.DrawerPopupView;

public class CustomDrawerPopupView extends DrawerPopupView implements View.OnClickListener{

    private Context context;
    private String[] data;

    private DrawerPopupCallBack callBack;

    /**
     * Row i holds the sub-options shown under data[i], so a row must exist for every top-level
     * index that can be expanded.
     */
    private String[][] secondData ;

    private ListView listView;

    private Button resetButton;

    private Button doneButton;

    /**
     * -1 means nothing is selected: reset reports it, and the click handler reads -1 in the
     * adapter as no row expanded.
     */
    private int firstSelectIndex;

    private int secondSelectIndex;

    /**
     * 监听事件
     *
     * @param callBack 选择回调
     */
    public void setCallBack(DrawerPopupCallBack callBack) {
        this.callBack = callBack;
    }

    public CustomDrawerPopupView(Context context, String[] data, String[][] secondData, int firstSelectIndex, int secondSelectIndex) {
        super(context);
        this.context = context;
        this.data = data;
        this.secondData = secondData;
        this.firstSelectIndex = firstSelectIndex;
        this.secondSelectIndex = secondSelectIndex;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        listView = (ListView)findViewById(R.id.lv_filter);

        resetButton = (Button)findViewById(R.id.btn_reset) ;
        doneButton = (Button)findViewById(R.id.btn_done) ;

        AdapterDrawerPopup adapterDrawerPopup = new AdapterDrawerPopup(context, data, secondData, firstSelectIndex, secondSelectIndex);

        listView.setAdapter(adapterDrawerPopup);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                // A tap on a row inside the expanded block counts as a sub-option. Example: with
                // row 1 expanded and 3 sub-options, rows 2 to 4 are sub-options, and tapping row 3
                // gives sub-index 3 - 1 - 1 = 1.
                if(adapterDrawerPopup.firstSelectIndex != -1 && index > adapterDrawerPopup.firstSelectIndex &&
                        index <= adapterDrawerPopup.firstSelectIndex + secondData[adapterDrawerPopup.firstSelectIndex].length){
                    //选择的是第二个下拉列表的项目
                    adapterDrawerPopup.secondSelectIndex = index - adapterDrawerPopup.firstSelectIndex - 1;
                    adapterDrawerPopup.trueSelectIndex = adapterDrawerPopup.firstSelectIndex;
                    // Only this branch updates the fields that done reports, so merely expanding a
                    // top-level row leaves the previously reported pair unchanged.
                    firstSelectIndex = adapterDrawerPopup.trueSelectIndex;
                    secondSelectIndex = adapterDrawerPopup.secondSelectIndex;
                }else if(adapterDrawerPopup.firstSelectIndex > -1 && index > adapterDrawerPopup.firstSelectIndex + secondData[adapterDrawerPopup.firstSelectIndex].length){
                    adapterDrawerPopup.firstSelectIndex = index - secondData[adapterDrawerPopup.firstSelectIndex].length;
                }else{
                    // Tapping the row that is already expanded collapses it, and any other
                    // top-level row becomes the expanded one.
                    if(adapterDrawerPopup.firstSelectIndex == index){
                        adapterDrawerPopup.firstSelectIndex = -1;
                    }else{
                        adapterDrawerPopup.firstSelectIndex = index;
                    }
                }

                // Redraws the list so the expanded block and the highlighted item match the new
                // indexes.
                adapterDrawerPopup.notifyDataSetChanged();
            }
        });

        resetButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    /* 选择回调接口 */
    public interface DrawerPopupCallBack {
        public void execute(int firstSelectIndex, int secondSelectIndex);
    }

    //布局
    @Override
    protected int getImplLayoutId() {
        return R.layout.view_custom_drawer_popup;
    }

    @Override
    public  void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_done:
                // setCallBack must have been called before either button is tapped, because
                // callBack is used here without a null check.
                callBack.execute(firstSelectIndex, secondSelectIndex);
                dismiss();
                break;
            case R.id.btn_reset:
                callBack.execute(-1, -1);
                dismiss();
                break;
        }

    }
}
