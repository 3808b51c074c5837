/*
 * Binds a list of FileInForListBean to a grid in which every entry but the last shows an image
 * with its original and resized dimensions and a status overlay, while the last entry is drawn as
 * an add tile. Taps do not change the list here: delete and add taps post an ImageToPdfEvent on
 * the default EventBus, and a tap on an image row passes its bean, read from the view tag set in
 * onBindViewHolder, to the OnItemClickListener. The list is held by reference, and delete and
 * setMlist change it without notifying, so the owner must call a notify method after either.
 */
package com.pritevex.tpzh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritevex.tpzh.R;
import com.pritevex.tpzh.bean.FileInForListBean;
import com.pritevex.tpzh.event.ImageToPdfEvent;
import com.pritevex.tpzh.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Variant of ImageToPdfAdapter that shows original and resized dimensions, plus a per-item overlay
 * chosen by the bean's status.
 */
public class ImageSizePiLiangAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, not copied; the last element stands for the add tile, so a list of n
     * entries shows n-1 images.
     */
    List<FileInForListBean> mlist;
    private OnItemClickListener mItemClickListener;
    private Context context;
    private boolean isGuaduan = false;
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    public static int TYPE_IMAGE= 0;
    public static int TYPE_ADD = 1;

    /**
     * The list is used as given; its final entry is the one drawn as the add tile.
     */
    public ImageSizePiLiangAdapter(Context context, List<FileInForListBean> list) {
        this.mlist = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The last list entry becomes the add tile. With 3 entries, positions 0 and 1 are images
        // and 2 is the add tile.
        if (position < mlist.size()-1) return TYPE_IMAGE;
        // 最后一项为添加按钮
        else {
            return TYPE_ADD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both types inflate item_image_to_pdf1; only image rows get the shared click listener.
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_to_pdf1,parent,false);
            return new AddViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_to_pdf1, parent, false);
        ImageViewHolder viewHolder = new ImageViewHolder(view);
        // One listener, the adapter itself, serves all image rows; it tells rows apart by the tag
        // set in onBindViewHolder.
        view.setOnClickListener(this);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holde, final int position) {
        // Holders are told apart by class, which matches the type chosen in onCreateViewHolder.
        if(holde instanceof  ImageViewHolder){
            ImageViewHolder holder = (ImageViewHolder) holde;
            // Corner radius 5, with image_default as the placeholder while loading.
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getPath(), holder.item_imagetopdf_image, R.drawable.image_default, 5);
            // Sizes are shown as width*height, for example 800*600 for the original and the
            // modified size.
            holder.item_imagetopdf_pos1.setText("原尺寸：" + mlist.get(position).getOriginalWidth()+"*"+mlist.get(position).getOriginalHeight());
            holder.item_imagetopdf_pos2.setText("修改后：" + mlist.get(position).getAfterWidth()+"*"+mlist.get(position).getAfterHeight());
            // Every image row shows the delete icon.
            holder.item_imagetopdf_del.setVisibility(View.VISIBLE);
            holder.item_imagetopdf_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the position captured at bind time; the subscriber handles the
                    // removal.
                    EventBus.getDefault().post(new ImageToPdfEvent("del",position));
                }
            });


            // Status picks the overlay: 0 hides all overlay views, 1 shows the overlay with the
            // progress bar, and 2 shows the overlay with the success image. Any other value
            // changes nothing, so a recycled view keeps whatever overlay state it had before.
            switch (mlist.get(position).getStatus()) {
                case 0:
                    holder.item_imagetopdf_zhezhao_success.setVisibility(View.GONE);
                    holder.item_imagetopdf_zhezhao_seekbar.setVisibility(View.GONE);
                    holder.item_imagetopdf_zhezhao.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.item_imagetopdf_zhezhao_success.setVisibility(View.GONE);
                    holder.item_imagetopdf_zhezhao_seekbar.setVisibility(View.VISIBLE);
                    // ProgressBar clamps the getJindu value to its own min..max range.
                    holder.item_imagetopdf_zhezhao_seekbar.setProgress(mlist.get(position).getJindu());
                    holder.item_imagetopdf_zhezhao.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.item_imagetopdf_zhezhao_success.setVisibility(View.VISIBLE);
                    holder.item_imagetopdf_zhezhao_seekbar.setVisibility(View.GONE);
                    holder.item_imagetopdf_zhezhao.setVisibility(View.VISIBLE);
                    break;
            }



        }else  if(holde instanceof AddViewHolder){
            AddViewHolder holder = (AddViewHolder) holde;
            // The add tile draws the add_image drawable through the same rounded loader as the
            // images.
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, holder.item_imagetopdf_image, R.drawable.image_default, 5);
            // On the add tile, the dimension texts and item_imagetopdf_layout are hidden, leaving
            // the add_image picture.
            holder.item_imagetopdf_pos1.setVisibility(View.GONE);
            holder.item_imagetopdf_pos2.setVisibility(View.GONE);

            holder.item_imagetopdf_layout.setVisibility(View.GONE);
            // The whole tile is clickable here, unlike image rows, whose click goes to onClick.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add requests use -1 as the position, the same as in ImageToPdfAdapter.
                    EventBus.getDefault().post(new ImageToPdfEvent("add",-1));
                }
            });
        }
        // 将数据保存在itemView的Tag中，以便点击时进行获取
        holde.itemView.setTag(mlist.get(position));
    }

    @Override
    public void onClick(View view) {

        // Only image rows carry this listener, so the tag is that row's FileInForListBean.
        if (mItemClickListener != null) {
            // The cast holds because onBindViewHolder always sets the row's FileInForListBean as
            // the tag.
            mItemClickListener.onItemClick((FileInForListBean) view.getTag());
        }
    }

    /**
     * A null listener makes image taps do nothing; a new one replaces the old.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setGuaduan(boolean b) {
        isGuaduan = b;
    }


    /**
     * Finds all its views once when created, so each bind reuses them without lookups.
     */
    public static  class  ImageViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_imagetopdf_image,item_imagetopdf_del ,item_imagetopdf_zhezhao_success;
        TextView item_imagetopdf_pos1,item_imagetopdf_pos2;
        LinearLayout item_imagetopdf_layout,item_imagetopdf_zhezhao;
        ProgressBar  item_imagetopdf_zhezhao_seekbar;

        public ImageViewHolder(View view ){
            super(view);
            item_imagetopdf_image=view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos1=view.findViewById(R.id.item_imagetopdf_pos1);
            item_imagetopdf_pos2=view.findViewById(R.id.item_imagetopdf_pos2);
            item_imagetopdf_del=view.findViewById(R.id.item_imagetopdf_del);
            item_imagetopdf_layout=view.findViewById(R.id.item_imagetopdf_layout);
            item_imagetopdf_zhezhao_success=view.findViewById(R.id.item_imagetopdf_zhezhao_success);
            item_imagetopdf_zhezhao=view.findViewById(R.id.item_imagetopdf_zhezhao);
            item_imagetopdf_zhezhao_seekbar=view.findViewById(R.id.item_imagetopdf_zhezhao_seekbar);
        }
    }
    /**
     * Binds no overlay views, because only image rows go through the status switch.
     */
    public static  class  AddViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_imagetopdf_image;
        TextView   item_imagetopdf_pos1,item_imagetopdf_pos2;
        LinearLayout item_imagetopdf_layout;
        public AddViewHolder(View view ){
            super(view);
            item_imagetopdf_image=view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos1=view.findViewById(R.id.item_imagetopdf_pos1);
            item_imagetopdf_pos2=view.findViewById(R.id.item_imagetopdf_pos2);
            item_imagetopdf_layout=view.findViewById(R.id.item_imagetopdf_layout);

        }
    }

    /**
     * Swaps the reference only; the RecyclerView keeps showing the old rows until the owner calls
     * a notify method.
     */
    public void setMlist( List<FileInForListBean> list){
        this.mlist=list;
    }

    /**
     * Receives the tapped row's bean, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(FileInForListBean bean);
    }

    /**
     * Counts the add tile as well, so a list holding only the add entry shows just that tile.
     */
    @Override
    public int getItemCount() {
        return  mlist.size();
    }

    /**
     * Removes without notifying; the caller must refresh the adapter afterwards.
     */
    public  void delete(int position){
        // List.remove shifts later entries down by one, so after removing position 1 from five
        // entries, the bean that was at 2 is now at 1; an out-of-range position throws
        // IndexOutOfBoundsException.
        mlist.remove(position);
    }

}
