/*
 * Shows feedback images from a list of ImageToPdfBean whose last entry stands for an add tile,
 * capped at four rows. Image rows load the bean's URL with rounded corners and carry a remove
 * button that deletes the entry and redraws the whole list. The add tile posts a FeedBackEvent on
 * the default EventBus. Every row's tag holds its bean, and onClick hands it to the listener for
 * image rows.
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
import com.pritevex.tpzh.bean.ImageToPdfBean;
import com.pritevex.tpzh.event.FeedBackEvent;
import com.pritevex.tpzh.utils.ImageLoadUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    List<ImageToPdfBean> mlist;
    private OnItemClickListener mItemClickListener;
    private Context context;
    private boolean isGuaduan = false;
    public static int TYPE_IMAGE= 0;
    public static int TYPE_ADD = 1;

    public FeedBackAdapter(Context context, List<ImageToPdfBean> list) {
        this.mlist = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type uses the full list size while getItemCount caps rows at four. With 4
        // entries, positions 0 to 2 are images and 3 is the add tile. With 5 or more entries, all
        // four shown positions are below size-1, so the add tile does not appear.
        if (position < mlist.size()-1) return TYPE_IMAGE;
        // 最后一项为添加按钮
        else {
            return TYPE_ADD;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The add tile reuses the item_image_to_pdf layout and gets no adapter click handler; its
        // click is set in onBindViewHolder.
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_to_pdf,parent,false);
            return new AddViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Only image rows report clicks to mItemClickListener through the tag.
        view.setOnClickListener(this);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holde, final int position) {
        if(holde instanceof  ViewHolder){
            ViewHolder holder = (ViewHolder) holde;
            ImageLoadUtils.loadRoundedCornersImage(mlist.get(position).getUrl(), holder.item_feed_back_image, R.drawable.image_default, 5);
            holder.item_feed_back_imagex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time; notifyDataSetChanged rebinds every
                    // row so the remaining buttons capture their new positions.
                    mlist.remove(position);
                    notifyDataSetChanged();
                }
            });
        }else  if(holde instanceof AddViewHolder){
            AddViewHolder holder = (AddViewHolder) holde;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image, holder.item_imagetopdf_image, R.drawable.image_default, 5);
            // Hides the layout's text label so the add tile shows only the add image.
            holder.item_imagetopdf_pos.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackEvent ie =new FeedBackEvent();
                    EventBus.getDefault().post(ie);
                }
            });
        }
        // 将数据保存在itemView的Tag中，以便点击时进行获取
        holde.itemView.setTag(mlist.get(position));
    }

    @Override
    public void onClick(View view) {

        if (mItemClickListener != null) {
            mItemClickListener.onItemClick((ImageToPdfBean) view.getTag());
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setGuaduan(boolean b) {
        isGuaduan = b;
    }


    public static  class  ViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_feed_back_image , item_feed_back_imagex;

        public ViewHolder(View view ){
            super(view);
            item_feed_back_image=view.findViewById(R.id.item_feed_back_image);
            item_feed_back_imagex=view.findViewById(R.id.item_feed_back_imagex);
        }
    }
    /**
     * Holder for the add tile; only the image and the text label are looked up.
     */
    public static  class  AddViewHolder extends RecyclerView.ViewHolder{
        ImageView  item_imagetopdf_image ;

        TextView item_imagetopdf_pos;

        public AddViewHolder(View view ){
            super(view);
            item_imagetopdf_image=view.findViewById(R.id.item_imagetopdf_image);
            item_imagetopdf_pos=view.findViewById(R.id.item_imagetopdf_pos);

        }
    }

    public void setMlist( List<ImageToPdfBean> list){
        this.mlist=list;
    }

    public interface OnItemClickListener {
        void onItemClick(ImageToPdfBean ImageToPdfBean);
    }

    /**
     * Caps the display at four rows; an empty list shows nothing, not even the add tile.
     */
    @Override
    public int getItemCount() {
        //最多显示四个个
        if(mlist.size()<=4){
            return  mlist.size();
        }else{
            return 4;
        }
    }

    /**
     * Removes from the list without notifying RecyclerView, unlike the remove button, so the
     * caller has to refresh the adapter.
     */
    public  void delete(int position){
        mlist.remove(position);
    }

}
