/*
 * Both view types inflate the same item_image_to_pdf layout and differ only in what
 * onBindViewHolder fills or hides. The delete event carries the position captured at bind time,
 * and the add event carries -1. The adapter removes nothing in response to either event, and
 * delete(int) edits the list without redrawing. File rows also pass their tagged FileInForBean to
 * the registered listener on click.
 */
package com.pritevex.tpzh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevex.tpzh.R;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.event.ImageToPdfEvent;
import com.pritevex.tpzh.utils.ImageLoadUtils;
import com.pritevex.tpzh.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows selected image files with their size and type. The last list entry is drawn as the add
 * tile, and delete and add clicks are sent as ImageToPdfEvent over EventBus.
 */
public class ImageToPdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<FileInForBean> mlist;
    private OnItemClickListener mItemClickListener;
    private Context context;
    private boolean isGuaduan = false;
    public static int TYPE_IMAGE= 0;
    public static int TYPE_ADD = 1;

    public ImageToPdfAdapter(Context context, List<FileInForBean> list) {
        this.mlist = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // With three entries, positions 0 and 1 are files and 2 is the add tile. With one entry
        // only the add tile is shown, and an empty list shows no rows.
        if (position < mlist.size()-1) return TYPE_IMAGE;
        // 最后一项为添加按钮
        else {
            return TYPE_ADD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both branches inflate the same layout; only file rows get the adapter's click handler,
        // while the add tile's click is set during binding.
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_to_pdf,parent,false);
            return new AddViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_to_pdf, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        view.setOnClickListener(this);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holde, final int position) {
        if(holde instanceof  ImageViewHolder){
            ImageViewHolder holder = (ImageViewHolder) holde;
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getPath(), holder.item_imagetopdf_image, R.drawable.image_default, 5);
            // The number is formatted by MyUtils.FormetFileSize from the bean's size and placed
            // after the label.
            holder.item_imagetopdf_pos.setText("图片大小:" + MyUtils.FormetFileSize(mlist.get(position).getSize()));
            // Shown explicitly on file rows; AddViewHolder does not look up this icon, so on the
            // add tile it keeps the layout's own visibility.
            holder.item_imagetopdf_del.setVisibility(View.VISIBLE);
            holder.item_imagetopdf_type.setText(MyUtils.getFileType(mlist.get(position).getPath()));
            holder.item_imagetopdf_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the bind-time value, so after the list shrinks, later rows must
                    // be rebound before their events carry correct indices.
                    EventBus.getDefault().post(new ImageToPdfEvent("del",position));
                }
            });
            holde.itemView.setTag(mlist.get(position));
        }else  if(holde instanceof AddViewHolder){
            AddViewHolder holder = (AddViewHolder) holde;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, holder.item_imagetopdf_image, R.drawable.image_default, 5);
            // RecyclerView recycles holders per view type, so these hidden fields never reach a
            // file row.
            holder.item_imagetopdf_pos.setVisibility(View.GONE);
            holder.item_imagetopdf_pos1.setVisibility(View.GONE);
            holder.item_imagetopdf_pos2.setVisibility(View.GONE);
            holder.item_imagetopdf_type.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 is sent because the add tile stands for no file entry.
                    EventBus.getDefault().post(new ImageToPdfEvent("add",-1));
                }
            });
        }
        // 将数据保存在itemView的Tag中，以便点击时进行获取
        holde.itemView.setTag(mlist.get(position));
    }

    @Override
    public void onClick(View view) {

        if (mItemClickListener != null) {
            // Only file rows reach here, and their tag is the FileInForBean set during binding.
            mItemClickListener.onItemClick((FileInForBean) view.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setGuaduan(boolean b) {
        isGuaduan = b;
    }


    public static  class  ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_imagetopdf_image,item_imagetopdf_del ;
        TextView item_imagetopdf_pos,item_imagetopdf_pos1,item_imagetopdf_pos2,item_imagetopdf_type;

        public ImageViewHolder(View view ){
            super(view);
            item_imagetopdf_image=view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos=view.findViewById(R.id.item_imagetopdf_pos);
            item_imagetopdf_del=view.findViewById(R.id.item_imagetopdf_del);
            item_imagetopdf_pos1=view.findViewById(R.id.item_imagetopdf_pos1);
            item_imagetopdf_pos2=view.findViewById(R.id.item_imagetopdf_pos2);
            item_imagetopdf_type=view.findViewById(R.id.item_imagetopdf_type);

        }
    }
    /**
     * Same fields as ImageViewHolder minus the delete icon.
     */
    public static  class  AddViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_imagetopdf_image;
        TextView   item_imagetopdf_pos,item_imagetopdf_pos1,item_imagetopdf_pos2,item_imagetopdf_type;

        public AddViewHolder(View view ){
            super(view);
            item_imagetopdf_image=view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos=view.findViewById(R.id.item_imagetopdf_pos);
            item_imagetopdf_pos1=view.findViewById(R.id.item_imagetopdf_pos1);
            item_imagetopdf_pos2=view.findViewById(R.id.item_imagetopdf_pos2);
            item_imagetopdf_type=view.findViewById(R.id.item_imagetopdf_type);

        }
    }

    /**
     * Replaces the list reference without notifying RecyclerView; the last entry of the new list
     * becomes the add tile.
     */
    public void setMlist( List<FileInForBean> list){
        this.mlist=list;
    }

    public interface OnItemClickListener {
        void onItemClick(FileInForBean bean);
    }

    @Override
    public int getItemCount() {
        // Every entry, including the trailing add placeholder, is a row; there is no cap here.
        return  mlist.size();
    }

    /**
     * Removes the entry without notifying RecyclerView, so the caller has to refresh the view; an
     * out-of-range position throws.
     */
    public  void delete(int position){
        mlist.remove(position);
    }

}
