/*
 * Lays out a grid of MultiEcgView children, rows by columns, one per channel, and sends incoming
 * samples to the child for each channel. The constructor reads the row, column and grid-fill
 * attributes and sets up paddings. It then creates the children in row-major order, asking
 * ChannelManager which channel each cell shows, and records them in channelViews by channel.
 * onMeasure splits the space into equal cells after padding, and onLayout places the children in
 * the order they were added. Changing the row or column count rebuilds the children; sample rate
 * and fill type go to every mapped child.
 */
package com.torvolio.view.multi;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.torvolio.R;
import com.torvolio.ecg.multichannel.ChannelManager;
import com.torvolio.ecg.multichannel.bean.Channel;
import com.torvolio.ecg.multichannel.utils.UiUtil;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

public class MultiChannelEcgView extends ViewGroup {
    /**
     * Keyed by channel; addEcgData creates and stores a child for a channel not yet mapped, but
     * that child is not added to this group.
     */
    private Map<Integer, MultiEcgView> channelViews = new HashMap<>();
    private Context context;
    private int rowCount = 3;
    private int columnCount = 2;
    private int viewWidth;//总宽度
    private int viewHeight;//总高度
    private int cellWidth;//单个格子的宽度
    private int cellHeight;//单个格子的高度
    /**
     * 最小网格(5mm)对应的像素值
     */
    private float minXGridPx;
    private float minYGridPx;
    /**
     * 左右留空间
     */
    private int paddingLR;
    /**
     * 上下留空间
     */
    private int paddingTB;
    //格子样式,默认线条
    private FillGridType fillGridType = FillGridType.LINE;

    //采样率，默认500
    private int sampleRate = 500;
    private boolean showLog=true;

    /**
     * Attributes have to be read before addChildViews, so the children get the configured counts
     * and fill type.
     */
    public MultiChannelEcgView(Context context, @NonNull AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        readAttributes(context, attrs);
        initConfig();
        addChildViews();
    }


    /**
     * 创建子View
     */
    private MultiEcgView createChildView( int channelIdx) {
        // Each child is set up as a one-row child view for one channel and takes the fill type and
        // sample rate in effect when it is created.
        MultiEcgView ecgView=new MultiEcgView(context);
        ecgView.setChildChannel(channelIdx);
        ecgView.isChildView(true);
        ecgView.setRowNum(1);
        ecgView.setFillGridType(fillGridType);
        ecgView.setSample(sampleRate);
        return ecgView;
    }

    private void initConfig(){
        Logger.builder().tag("multiEcg").showThreadInfo(false).level(1).methodCount(5).context(context).logToConsole(true).logToFile(false).apply();
        // Grid sizes use the horizontal and vertical conversions separately, and the paddings come
        // from dp values.
        minXGridPx = UiUtil.mm2pxX(context,5);
        minYGridPx = UiUtil.mm2pxY(context,5);
        paddingLR = UiUtil.dp2px(context,8);
        paddingTB = UiUtil.dp2px(context,10);
        Logger.info("init----->minXGridPx:",minXGridPx,",minYGridPx:",
                minYGridPx,",paddingLR:"+paddingLR+",paddingTB:"+paddingTB);
    }
    private void readAttributes(Context context, @NonNull AttributeSet attrs){
        TypedArray typedArray=context.obtainStyledAttributes(attrs, R.styleable.MultiChannelEcgView);
        if(typedArray!=null){
            // Defaults to 3 rows and 2 columns; grid type 1 selects dots and any other value
            // selects lines.
            rowCount=typedArray.getInteger(R.styleable.MultiChannelEcgView_multiChannelRowCount,3);
            columnCount=typedArray.getInteger(R.styleable.MultiChannelEcgView_multiChannelColumnCount,2);
            int type=typedArray.getInteger(R.styleable.MultiChannelEcgView_multiChannelGridFillType,0);
            fillGridType=type==1?FillGridType.DOT:FillGridType.LINE;
            typedArray.recycle();
        }
    }


    /**
     * Returns the mapped child, creating one the first time; a child created here is not passed to
     * addView.
     */
    private MultiEcgView getOrCreateChildView(int channel){
        if(channelViews.get(channel)==null){
            MultiEcgView childView=createChildView(channel);
            channelViews.put(channel, childView);
        }
        return channelViews.get(channel);
    }

    /**
     * Runs from the constructor, and again after setRowCount or setColumnCount has removed the
     * children.
     */
    private void addChildViews(){
        for (int i=0;i<rowCount;i++){
            for(int j=0;j<columnCount;j++){
                // The flag tells ChannelManager whether the layout has two columns; if two cells
                // get the same channel, the later view replaces the earlier one in the map, though
                // both stay added.
                int channel= ChannelManager.getInstance().getChannel(i, j,columnCount==2);
                Logger.verbose("rowIdx:",i," ,columnIdx:",j,",channel:", Channel.getChannelStr(channel));
                MultiEcgView ecgView=createChildView(channel);
                addView(ecgView);
                channelViews.put(channel, ecgView);
            }
        }

    }

    public void addEcgData(int channel,float data){
        getOrCreateChildView(channel).addEcgData(channel, data);

    }

    /**
     * Copies the list, so later changes by the caller do not change what the child queues.
     */
    public void addEcgData(int channel, List<Float> data){
        MultiEcgView multiEcgView=getOrCreateChildView(channel);
        List<Float> newList=new ArrayList<>(data);
        multiEcgView.addEcgData(channel, newList);
    }

    /**
     * 设置采样率
     *
     * @param sample
     */
    public void setSample(int sample) {
        this.sampleRate = sample;
        for (MultiEcgView view : channelViews.values()) {
            view.setSample(sample);
        }
    }

    public void isShowLog(boolean isShow){
        this.showLog=isShow;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left;
        int top;
        int right;
        int bottom;
        int count=0;

        for (int i=0;i<rowCount;i++){
            for (int j=0;j<columnCount;j++){
                 left=(cellWidth+paddingLR)*j+paddingLR;
                 top=(cellHeight+paddingTB)*i+paddingTB;
                 right=cellWidth+left;
                 bottom=cellHeight+top;
                 getChildAt(count++).layout(left,top,right,bottom);
            }
        }
        getChildAt(0).layout(l,t,r,b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth= MeasureSpec.getSize(widthMeasureSpec);
        viewHeight= MeasureSpec.getSize(heightMeasureSpec);
        // Each cell gets an equal share after columnCount+1 paddings, one at each side and one
        // between cells; width 1080, 2 columns and padding 24 give (1080-72)/2 = 504 px, and
        // integer division drops any remainder.
        cellWidth=(viewWidth-(columnCount+1)*paddingLR)/columnCount;
        cellHeight=(viewHeight-(rowCount+1)*paddingTB)/rowCount;

        // Children are measured with this view's own specs rather than cell sizes; their final
        // bounds come from onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        Logger.debug("单通道width:", cellWidth+",单通道height:", cellHeight);
    }

    /**
     * Rebuilds every child for the new count; map entries for channels no longer shown stay in
     * channelViews.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        removeAllViews();
        addChildViews();
    }

    public void setFillGridType(FillGridType fillGridType) {
        this.fillGridType = fillGridType;
        for (MultiEcgView view : channelViews.values()) {
            view.setFillGridType(fillGridType);
        }
    }

    /**
     * Takes dp and stores pixels; the change applies at the next measure and layout, which this
     * setter does not request.
     */
    public void setPaddingLR(int paddingLR) {
        this.paddingLR = UiUtil.dp2px(context,paddingLR);
    }

    public void setPaddingTB(int paddingTB) {
        this.paddingTB = UiUtil.dp2px(context,paddingTB);
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        removeAllViews();
        addChildViews();
    }
}
