/*
 * Lays out a list of strings as a wrapping flow of TextView chips and tracks a selection state for
 * each chip. setItems stores the strings and mode, then addItemViews inflates one TextView per
 * string and adds a parallel false entry to selected. onMeasure places the children left to right,
 * wraps when a row is full and caches each child's rectangle in childBounds. onLayout applies
 * those rectangles and tags each child with its index. onClick reads that tag to report a click or
 * change selected according to nowMode, then redraws the chip backgrounds.
 */
package com.alrovel.druler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovel.druler.R;

import java.util.ArrayList;
import java.util.List;

public class WallFlowView extends ViewGroup implements View.OnClickListener{  
	private List<String> items=new ArrayList<String>();
    /**
     * Rectangles computed in onMeasure, indexed by child; onLayout reads them, so a layout pass
     * must follow a measure over the same children.
     */
    private List<ChildBounds> childBounds = new ArrayList<ChildBounds>();  
    private int itemLayoutRes;
    private Context context;
    private SelectionListener clickListener;
	/**
	 * 1 reports plain clicks, 2 keeps a single selection, and any other value toggles each chip
	 * independently; see onClick.
	 */
	private int nowMode=1;
	/**
	 * Parallel to the child views: entry i is the selection state of child i, rebuilt as all false
	 * by addItemViews.
	 */
	public List<Boolean> selected=new ArrayList<Boolean>();
  
    public WallFlowView(Context context, AttributeSet attrs) {  
        this(context, attrs, 0);  
        this.context=context;

    }  
  
    public WallFlowView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        this.context=context;


    }

    public void setItems(int itemLayoutRes,List<String> items,int nowMode)
    {
    	this.itemLayoutRes=itemLayoutRes;
    	// The strings are copied in, so later changes to the caller's list do not reach the view
    	// until setItems runs again.
    	this.items.clear();
    	this.items.addAll(items);
    	this.setNowMode(nowMode);
    	addItemViews();
    	
    }


	public void addItemViews() {
		// Rebuilding from scratch drops any previous selection along with the old views.
		removeAllViews();
		selected.clear();
		if(items.size()>0)
		{
			for(int i=0;i<items.size();i++)
			{
				// attachToRoot is false, so the view gets this group's MarginLayoutParams, which
				// onMeasure casts to; the item layout's root must be a TextView.
				TextView tv=(TextView) LayoutInflater.from(context).inflate(this.itemLayoutRes, this,false);
				tv.setText(items.get(i).toString());
				selected.add(false);
				addView(tv);
				updateBackgrounds();
				
			}
		}
	}
	
	public void updateBackgrounds()
	{
		// Mode 1 never shows selection, so chips keep the background they were inflated with.
		if(getNowMode()!=1)
		if(selected.size()>0)
		{
			for(int i=0;i<selected.size();i++)
			{
				// Relies on child i matching selected entry i, as addItemViews builds them
				// together.
				TextView tv=(TextView)getChildAt(i);
				if(selected.get(i))
					tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chip_selected));
				else
					tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chip_normal));
			}
		}
	}
	
	/**
	 * Resets state only; the caller redraws with updateBackgrounds, as onClick does after its
	 * changes.
	 */
	public void clearSelection()
	{
			for(int i=0;i<selected.size();i++)
			{
					selected.set(i, false);
			}
	}
  
    @Override  
    public LayoutParams generateLayoutParams(AttributeSet attrs) {  
        // Children get margin-aware params so onMeasure can add their margins.
        return new MarginLayoutParams(getContext(), attrs);  
    }  
  
    public interface SelectionListener {
		public void onItemSelected(int selIndex);
		public void onItemDeselected(int deselIndex);
		public void onItemClicked(int clickIndex);
	}  
  
    private class ChildBounds {  
        int left = 0;  
        int top = 0;  
        int right = 0;  
        int bottom = 0;  
  
        public ChildBounds(int left, int top, int right, int bottom) {  
            super();  
            this.left = left;  
            this.top = top;  
            this.right = right;  
            this.bottom = bottom;  
        }  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec,  
            int heightMeasureSpec) {  
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);  
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);  
  
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);  
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);  
                
  
        int childCount = getChildCount();  
  
        int maxLineWidth = 0;  
        int countLineWidth = 0;  
        int maxHeight = 0;  
        int lineHeight = 0;  
  
        childBounds.clear();  
  
        for (int i = 0; i < childCount; i++) {  
        	View child = getChildAt(i);  
            measureChild(child, widthMeasureSpec, heightMeasureSpec);  
  
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();  
            // Widths and heights include margins, so the row test and the line height count each
            // child's full footprint.
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;  
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;  
  
            // Start a new line when the child does not fit into the remaining width
            if (countLineWidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {  
                // Example: with 280 px available and children 120, 120 and 100 wide, the first two
                // share row one (240). The third would make 340, so it starts row two at the left
                // padding. maxLineWidth becomes 240, and row one's height is added to maxHeight.
                maxLineWidth = Math.max(maxLineWidth, countLineWidth);  
                maxHeight += lineHeight;  
                childBounds.add(new ChildBounds( getPaddingLeft()+ lp.leftMargin, getPaddingTop()+maxHeight +  lp.topMargin, getPaddingLeft()+childWidth - lp.rightMargin, getPaddingTop()+maxHeight+childHeight - lp.bottomMargin));  
                countLineWidth = childWidth;  
                lineHeight =childHeight; 
            } else {  
                childBounds.add(new ChildBounds(getPaddingLeft()+countLineWidth +lp.leftMargin, getPaddingTop()+maxHeight+ lp.topMargin, getPaddingLeft()+countLineWidth+childWidth - lp.rightMargin, getPaddingTop()+maxHeight+childHeight - lp.bottomMargin));  
                countLineWidth += childWidth;  
                lineHeight = Math.max(lineHeight, childHeight);  
            }  
  
            // The last row is never closed by a wrap, so its height and width are added here; with
            // no children both stay 0.
            if (i == childCount - 1) {  
                maxHeight += lineHeight;  
                maxLineWidth = Math.max(countLineWidth, maxLineWidth);  
            }  
        }  
  
        // Unless the size is EXACTLY, the view takes the widest row plus padding, which is 240
        // plus padding in the example above.
        widthSize = widthMode == MeasureSpec.EXACTLY ? widthSize :  
        	maxLineWidth + getPaddingLeft() + getPaddingRight();  
        heightSize = heightMode == MeasureSpec.EXACTLY ? heightSize :  
        	maxHeight + getPaddingTop() + getPaddingBottom();  
  
        setMeasuredDimension(widthSize, heightSize);  
    }  
  
    @Override  
    protected void onLayout(boolean changed, int l, int t, int r, int b) {  
    	
    	int childCount = getChildCount();  
        for (int i = 0; i < childCount; i++) {  
            View view = getChildAt(i);  
            // The index tag is how onClick finds the entry in selected and the index passed to the
            // listener.
            view.setOnClickListener(this);
            view.setTag(i);
            final ChildBounds childBounds = this.childBounds.get(i);  
            view.layout(childBounds.left, childBounds.top, childBounds.right,  
                    childBounds.bottom);
            Log.e("test","view"+i+"left"+childBounds.left+"top"+childBounds.top+"right"+childBounds.right+"bottom"+childBounds.bottom);
        }  
    }

	@Override
	public void onClick(View v) {
		TextView tv=(TextView)v;
		// clickListener is used without a null check, so it must be set before chips can be
		// clicked.
		if(getNowMode()==1)
		{
			clickListener.onItemClicked((Integer)tv.getTag());
		}
		else if(getNowMode()==2)
		{
			// In single mode, clicking the chip that is already selected does nothing, so once a
			// chip is chosen one always stays selected.
			if(!selected.get((Integer)tv.getTag()))
			{
				clearSelection();
				selected.set((Integer)tv.getTag(), true);					
				clickListener.onItemSelected((Integer)tv.getTag());
			}
		}
		else
		{
			// In multi mode each click flips that chip alone and reports the matching event.
			if(selected.get((Integer)tv.getTag()))
			{
				selected.set((Integer)tv.getTag(), false);
				clickListener.onItemDeselected((Integer)tv.getTag());
			}
			else
			{
				selected.set((Integer)tv.getTag(), true);
				clickListener.onItemSelected((Integer)tv.getTag());
			}
		}
		updateBackgrounds();

	}

	public void setClickListener(SelectionListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getNowMode() {
		return nowMode;
	}

	public void setNowMode(int nowMode) {
		this.nowMode = nowMode;
	}
  
}
