/*
 * Lists files chosen for a PDF merge, followed by one trailing "add" tile. getItemViewType treats
 * the last element of the list as that tile, so the list must end with a placeholder entry after
 * the real files. File rows show name, formatted size, a two-digit ordinal and a type icon. Taps
 * on a file row go to the OnItemClickListener with that row's FileBean. The delete button and the
 * add tile instead post a PdfMergeEvent on the default EventBus, carrying the row position or -1.
 * Removal itself happens through delete.
 */
package com.pritevex.tpzh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.bean.FileBean;
import com.pritevex.tpzh.event.PdfMergeEvent;
import com.pritevex.tpzh.manager.FilesImageManager;
import com.pritevex.tpzh.utils.ImageLoadUtils;
import com.pritevex.tpzh.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PdfMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private OnItemClickListener mItemClickListener;
    private boolean isGuaduan = false;
    List<FileBean> mlist;
    private Context context;
    private String type;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder. Only these
     * two values are produced.
     */
    public static int TYPE_ADD=1;
    public static int TYPE_IMAGE=0;

    public PdfMergeAdapter(Context context, List<FileBean> mlist,String type) {
        this.mlist = mlist;
        this.context = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only file rows get the adapter as their click listener. The add tile's click handler is
        // attached in onBindViewHolder instead.
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge2, parent, false);
            return new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolder) {
            ViewHolder holder= (ViewHolder) viewHolder;
            // Name and length both come from the bean's File. The length is turned into readable
            // text by MyUtils.FormetFileSize.
            holder.item_pdf_merge_name.setText(mlist.get(position).getFile().getName());
            holder.item_pdf_merge_size.setText(MyUtils.FormetFileSize(FileUtils.getFileLength(mlist.get(position).getFile())));
            holder.item_pdf_merge_pos.setText(position+1>9?(position+1)+"":"0"+(position+1));
            // The icon depends only on the type passed to the constructor, so every file row shows
            // the same image.
            holder.item_pdf_merge_image.setImageDrawable(FilesImageManager.getInstance().getFileImage(context, type, 2));
            holder.item_pdf_merge_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the position captured at this bind. It matches the current row only
                    // while the list has not shifted since then.
                    EventBus.getDefault().post(new PdfMergeEvent(position));
                }
            });
        } else if (viewHolder instanceof AddViewHolder){
            AddViewHolder addHolder= (AddViewHolder) viewHolder;
            ImageLoadUtils.loadRoundedCornersImage(R.drawable.add_image,addHolder.item_pdf_merge2_image, R.drawable.image_default,5);
            addHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 marks a request to add files, as opposed to a file index.
                    EventBus.getDefault().post(new PdfMergeEvent(-1));
                }
            });
        }
        // Runs for both row kinds, so the add tile is tagged with the last list element. onClick
        // only ever reads tags from file rows, because only they use the adapter as listener.
        viewHolder.itemView.setTag(mlist.get(position));
    }

    @Override
    public void onClick(View v) {
        if (mItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mItemClickListener.onItemClick((FileBean) v.getTag());
        }
    }


    public void setItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    public void setGuaduan(boolean guaduan) {
        isGuaduan = guaduan;
    }

    /**
     * Replaces the list without notifying. The new list also needs its trailing placeholder for
     * the add tile.
     */
    public void setMlist(List<FileBean> mlist) {
        this.mlist = mlist;
    }

    @Override
    public int getItemCount() {
        return mlist.size();
    }

    /**
     * Removes without notifying the adapter, so the caller must trigger a rebind. Otherwise the
     * ordinals and the captured delete positions of later rows stay off by one.
     */
    public void delete(int position){
        mlist.remove(position);
    }

    @Override
    public int getItemViewType(int position) {
        // 这里根据position的不同，返回不同的viewType
        if (position < mlist.size() - 1) {
            return TYPE_IMAGE;
        } else {
            return TYPE_ADD;
        }
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView item_pdf_merge_name;
        TextView item_pdf_merge_size;
        TextView item_pdf_merge_pos;
        ImageView item_pdf_merge_image;
        ImageView item_pdf_merge_del;
        public ViewHolder(View itemView) {
            super(itemView);
            item_pdf_merge_name = itemView.findViewById(R.id.item_pdf_merge_name);
            item_pdf_merge_size = itemView.findViewById(R.id.item_pdf_merge_size);
            item_pdf_merge_pos = itemView.findViewById(R.id.item_pdf_merge_pos);
            item_pdf_merge_image = itemView.findViewById(R.id.item_pdf_merge_image);
            item_pdf_merge_del = itemView.findViewById(R.id.item_pdf_merge_del);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        ImageView item_pdf_merge2_image;
        public AddViewHolder(View itemView) {
            super(itemView);
            item_pdf_merge2_image = itemView.findViewById(R.id.item_pdf_merge2_image);
        }
    }


    /**
     * Receives the FileBean stored as the clicked file row's tag.
     */
    public interface OnItemClickListener {
        void onItemClick(FileBean file);
    }
}
