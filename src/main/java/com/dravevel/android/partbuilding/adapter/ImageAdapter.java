/*
 * Backs a grid of picked photos or videos whose last entry is kept as the add-button resource
 * R.mipmap.add. putData removes that placeholder, appends the new items and re-adds it so it stays
 * at the end, and JugeData lets the caller check a batch against the nine-slot limit before
 * adding. getView shows a delete icon on each real item, opens the add dialog when the placeholder
 * is tapped, and reports deletions to the host through onCallBack with the removed index.
 */
package com.dravevel.android.partbuilding.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.ShowDialog;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Shared with the caller; it must hold at least the placeholder, since putData removes the
     * last element unconditionally.
     */
    private List<Object> dataList = new ArrayList<>();
    private Activity activity;
    private onCallBack callBack;
    public ImageAdapter(Activity activity, List<Object> list, onCallBack callBack) {
        this.activity = activity;
        this.dataList = list;
        this.callBack=callBack;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the trailing placeholder with obj, when not null, and puts the placeholder back at
     * the end; e.g. [a, add] becomes [a, obj, add].
     */
    public void putData(Object obj) {
        dataList.remove(dataList.size() - 1);
        if(obj!=null) {
            dataList.add(obj);
        }
        dataList.add(R.mipmap.add);
        notifyDataSetChanged();
    }

    /**
     * Same as the single-item form, for a whole list of items.
     */
    public void putData(ArrayList<String> list) {
        dataList.remove(dataList.size() - 1);
        if(list!=null) {
            dataList.addAll(list);
        }
        dataList.add(R.mipmap.add);
        notifyDataSetChanged();
    }

    /**
     * Returns false when the batch plus current entries, placeholder included, exceeds 9: with 3
     * items and the placeholder (4), a batch of 6 gives 10 and is refused, while a batch of 5 is
     * allowed.
     */
    public boolean JugeData(ArrayList<String> list){
        if(list.size()+dataList.size()>9) return false;
        else return true;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_edit_gridview, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The delete icon is hidden when only the placeholder remains and on the last slot, which
        // holds the placeholder.
        if(dataList.size()==1) {
            holder.ivDelete.setVisibility(View.GONE);
        }else{
            if(i!=dataList.size()-1){
                holder.ivDelete.setVisibility(View.VISIBLE);
            }else{
                holder.ivDelete.setVisibility(View.GONE);
            }
        }
        holder.ivPhoto.setVisibility(View.VISIBLE);
        // Position 8 is the ninth slot; once eight items fill positions 0 to 7, the placeholder
        // sits there and its image is hidden.
        if(i==8) {
            holder.ivPhoto.setVisibility(View.GONE);
        }
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the placeholder slot reacts; with nine entries (eight items plus the
                // placeholder) it shows the limit toast instead of the add dialog.
                if (i == dataList.size()-1) {
                    if (dataList.size() == 9) {
                        Common.showToast("最多上传8个图片或视频");
                    } else {
                        ShowDialog.showAddDialog(activity);
                    }
                }
            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the entry first, then passes the removed index i to the host, then
                // redraws the grid.
                dataList.remove(i);
                callBack.onClick(i);
                notifyDataSetChanged();
            }
        });

        if(i==dataList.size()-1){
            // Glide loads whatever the entry is, a path string or the placeholder resource id,
            // with disk and memory caching turned off.
            Glide.with(activity).load(dataList.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true ).into(holder.ivPhoto);
        }else{
            Glide.with(activity).load(dataList.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true ).into(holder.ivPhoto);
        }

        return view;
    }

    public class ViewHolder {
        private ImageView ivPhoto;
        private ImageView ivDelete;

        public ViewHolder(View view) {
            this.ivPhoto = view.findViewById(R.id.iv_item_photo);
            this.ivDelete = view.findViewById(R.id.iv_item_delete);
        }
    }

    public interface onCallBack{
        void onClick(int i);
    }
}
