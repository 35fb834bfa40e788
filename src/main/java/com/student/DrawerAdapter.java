/*
 * RecyclerView adapter that draws navigation rows (title, count badge, left icon) in one shared
 * semibold typeface and keeps a single row selected. Clicks, wired once per holder in
 * createRowHolder, move the highlight and report the position to the DrawerSelectListener. bindRow
 * restores the highlight when rows are recycled. selectPosition lets callers move the selection
 * without a click, relying on bindRow to clear the old row.
 */
package com.student;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.credojoy.student.R;
import com.student.util.ApiConfig;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder>{

    private List<NavigationItem> items;
    private DrawerSelectListener listener;
    /**
     * Defaults to 0, so the first row shows as selected until a click or selectPosition changes
     * it.
     */
    private int selectedPosition;
    /**
     * The view currently marked selected, kept so it can be unselected directly when another row
     * takes the selection.
     */
    private View selectedView;
    Typeface typeface;

    public DrawerAdapter(Context context, List<NavigationItem> items){
        this.items = items;
        typeface= Typeface.createFromAsset(context.getAssets(), ApiConfig.fontSemibold);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        bindRow(holder, position);
    }

    public void setListener(DrawerSelectListener listener){
        this.listener = listener;
    }

    public static class DrawerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView countText;

        public DrawerViewHolder(final View itemView) {
            super(itemView);
            nameText= (TextView) itemView.findViewById(R.id.item_name);
            countText= (TextView) itemView.findViewById(R.id.item_count);
        }
    }

    public DrawerViewHolder createRowHolder(ViewGroup parent, int viewType) {
        final View mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row,parent,false);
        final DrawerViewHolder mViewHolder=new DrawerViewHolder(mView);
        mViewHolder.itemView.setClickable(true);
        mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedView!=null) {
                    selectedView.setSelected(false);
                }
                // Read at click time because the holder may have been rebound to another position
                // since it was created.
                selectedPosition=mViewHolder.getAdapterPosition();
                v.setSelected(true);
                selectedView=v;
                if(listener!=null)
                    listener.onItemSelected(mViewHolder.getAdapterPosition());
            }
        });
        return mViewHolder;
    }

    public void bindRow(DrawerViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getTitle());
        holder.countText.setText(""+items.get(position).getCount());
        holder.nameText.setTypeface(typeface);
        holder.countText.setTypeface(typeface);
        // A zero count hides the badge; the VISIBLE branch is needed because a recycled holder may
        // still be GONE from an earlier row.
        if(items.get(position).getCount()==0){
            holder.countText.setVisibility(View.GONE);
        }else{
            holder.countText.setVisibility(View.VISIBLE);
        }
        holder.nameText.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getIcon(),null,null,null);
        // Selection follows position, not view, so a recycled view that now shows the selected row
        // regains the highlight, and any other row has stale selected state cleared.
        if(selectedPosition==position){
            if(selectedView!=null) {
                selectedView.setSelected(false);
            }
            selectedPosition=position;
            selectedView=holder.itemView;
            selectedView.setSelected(true);
        }else{
            holder.itemView.setSelected(false);
        }
    }

    public void selectPosition(int position)
    {
        selectedPosition = position;
        // Only the new row is rebound. For example, with row 0 highlighted, selectPosition(2)
        // binds row 2, whose bind unselects the row 0 view through selectedView and marks row 2.
        notifyItemChanged(position);
    }

}
