/*
 * Shows a grid or list of bitmap previews, one row per BitMapImageBean, each with its image, a
 * checkbox, a border drawable that follows the bean's checked flag, and a two-digit ordinal. The
 * adapter is itself the click listener for every row. Each row's position is stored as the view's
 * tag during binding and read back in onClick, and that position is what the registered
 * OnItemClickListener receives.
 */
package com.pritevex.tpzh.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritevex.tpzh.R;
import com.pritevex.tpzh.bean.BitMapImageBean;

import java.util.List;

public class ImageYuLanAdapter extends RecyclerView.Adapter<ImageYuLanAdapter.ViewHolder> implements View.OnClickListener {

    private OnItemClickListener mItemClickListener;
    private boolean isGuaduan = false;
    /**
     * Backing list for both the row count and the row contents; the adapter reads it directly and
     * keeps no copy.
     */
    List<BitMapImageBean> mlist;
    private Context context;

    public ImageYuLanAdapter(Context context, List<BitMapImageBean> mlist) {
        this.mlist = mlist;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_yulan, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // A single adapter instance handles clicks for all rows, so the row is identified by the
        // tag that onBindViewHolder writes, not by the listener.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Both the checkbox and the background are set on every bind because recycled holders
        // still show the previous item's state.
        holder.item_image_yulan_ck.setChecked(mlist.get(position).isCheck());
        if (mlist.get(position).isCheck()){
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_3c76f8_bk_5));
        } else {
            holder.item_image_yulan_layout.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_eee_bk_5));
        }
        holder.item_image_yulan_image.setImageBitmap(mlist.get(position).getBitmap());
        // Pads positions below ten with a leading zero, so position 4 shows "05" and position 9
        // shows "10".
        holder.item_image_yulan_pos.setText(position + 1 > 9 ? (position + 1) + "" : "0" + (position + 1));
        // Boxed as an Integer; onClick casts it back to int, so it must be set before the row can
        // be clicked.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until setItemClickListener has been called.
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((int) v.getTag());
        }
    }


    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }



    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    /**
     * Only swaps the reference; nothing is redrawn until the caller notifies the adapter.
     */
    public void setMlist(List<BitMapImageBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView item_image_yulan_image;
        TextView item_image_yulan_pos;
        CheckBox item_image_yulan_ck;
        RelativeLayout item_image_yulan_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            item_image_yulan_image = itemView.findViewById(R.id.item_image_yulan_image);
            item_image_yulan_pos = itemView.findViewById(R.id.item_image_yulan_pos);
            item_image_yulan_ck = itemView.findViewById(R.id.item_image_yulan_ck);
            item_image_yulan_layout = itemView.findViewById(R.id.item_image_yulan_layout);
        }


    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

}
