/*
 * Binds one row per GroupCallBean into the activity_test layout but fills only one label. That
 * label shows on the last row until setGuaduan(true) is called, and is hidden elsewhere. Each bind
 * stores the row position in the item view's tag, and the shared click handler reads it back to
 * report that position to the registered listener.
 */
package com.pritevex.tpzh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevex.tpzh.R;
import com.pritevex.tpzh.bean.GroupCallBean;

import java.util.List;

public class B2BGroupCallListAdapter extends RecyclerView.Adapter<B2BGroupCallListAdapter.ViewHolder> implements View.OnClickListener {
    List<GroupCallBean> mlist;
    private OnItemClickListener mItemClickListener;
    private Context context;
    /**
     * Read only during binding, so a change shows only on rows bound afterwards.
     */
    private boolean isGuaduan = false;

    public B2BGroupCallListAdapter(Context context, List<GroupCallBean> list) {
        this.mlist = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_test, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Every row sends its click to this adapter's onClick, which relies on the position tag
        // set during binding.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // With three entries, only position 2 shows the label, and no row does once the flag is
        // true.
        if (position == mlist.size() - 1 && !isGuaduan) {
            holder.item_group_call_tonghuazhong.setVisibility(View.VISIBLE);
        } else {
            holder.item_group_call_tonghuazhong.setVisibility(View.GONE);
        }
        // 将数据保存在itemView的Tag中，以便点击时进行获取
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mItemClickListener.onItemClick((int) view.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setGuaduan(boolean b) {
        isGuaduan = b;
    }


    static  class  ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Only item_group_call_tonghuazhong is looked up in the constructor; the other fields stay
         * null.
         */
        TextView
                item_group_call_name,
                item_group_call_number,
                item_group_call_time,
                item_group_call_btn,
                item_group_call_genjin,
                item_group_call_yizhuanru,
                item_group_call_phone,
                item_group_call_tonghuazhong;
        public ViewHolder(View view ){
            super(view);
            item_group_call_tonghuazhong = view.findViewById(R.id.item_group_call_tonghuazhong);
        }
    }

    /**
     * Swaps the backing list without notifying RecyclerView; the caller has to trigger a refresh.
     */
    public   void setMlist( List<GroupCallBean> list){
        this.mlist=list;
    }
    /**
     * Changes the bean's type in place without rebinding the row; an out-of-range index throws
     * from List.get.
     */
    public  void setType(int pospition, int type){
        mlist.get(pospition).setType(type);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

}
