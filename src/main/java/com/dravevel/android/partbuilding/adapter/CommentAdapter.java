/*
 * Lists comments for an activity, either as a preview of at most three or, with show_all, as the
 * full list that may end in a "more" row. getCount decides the row count, and getView draws a
 * comment for any position inside list and the more row for the one past its end, whose click is
 * reported through onCallBack. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.dravevel.android.partbuilding.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.bean.CommentBean;
import com.dravevel.android.partbuilding.common.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    private List<CommentBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity activity;
    private onCallBack callBack;
    private boolean show_all=false;

    public CommentAdapter(Activity activity, List<CommentBean> list, boolean show_all, onCallBack callBack) {
        this.activity = activity;
        this.list = list;
        this.inflater = LayoutInflater.from(activity);
        this.show_all=show_all;
        this.callBack=callBack;
    }

    /**
     * Preview mode returns min(size, 3). Full mode adds one extra row only when size is a multiple
     * of 10: 20 comments give 21 rows, 13 give 13, and an empty list gives 1 row, which is just
     * the more row.
     */
    @Override
    public int getCount() {
        int i=0;
        if(!show_all){
            if(list.size()<=3){
                i=list.size();
            }else{
                i=3;
            }
        }else{
            if(list.size()%10>0){
                i=list.size();
            }else{
                i=list.size()+1;
            }
        }

        return i;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on each call and ignores convertView. Addtime must parse as a long,
     * otherwise parseLong throws.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v=null;
        if(position<list.size()) {
            v = inflater.inflate(R.layout.item_comment_list, null);
            TextView userName=v.findViewById(R.id.item_comment_user);
            TextView content =v.findViewById(R.id.item_comment_content);
            TextView time=v.findViewById(R.id.item_comment_time);
            userName.setText(list.get(position).getUsername());
            content.setText(list.get(position).getContent());
            time.setText(DateUtil.getDateLongToString(Long.parseLong(list.get(position).getAddtime()),"yyyy年MM月dd日 HH:mm:ss"));
        }else{
            // Reached only in full mode for the extra row counted in getCount; its click is
            // forwarded to the host through callBack.
            v=inflater.inflate(R.layout.item_more_comment,null);

            v.findViewById(R.id.ll_more_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onClick();
                }
            });

        }
        return v;
    }


    public class  ViewHolder{
        private TextView userName;
        private TextView content;
        private TextView time;
        public ViewHolder(View v){
            userName=v.findViewById(R.id.item_comment_user);
            content =v.findViewById(R.id.item_comment_content);
            time=v.findViewById(R.id.item_comment_time);
        }
    }
    public  interface onCallBack{
        void onClick();
    }
}
