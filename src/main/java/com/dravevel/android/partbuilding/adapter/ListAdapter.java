/*
 * Feeds a ListView with article rows framed by a fixed top banner and a fixed bottom banner, and
 * wires each row's comment, praise and share buttons to network calls or WeChat sharing. getView
 * maps a position either to a banner or to the article at that position minus one. It fills a
 * ViewHolder and chooses between an image, a video player or nothing, based on the article's image
 * string. The click handlers call commentArtcle, praiseArtcle or share. Each of these reports back
 * through the onCallBack given to the constructor, and the adapter itself never changes the list.
 */
package com.dravevel.android.partbuilding.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravevel.android.partbuilding.R;
import com.dravevel.android.partbuilding.base.IApplication;
import com.dravevel.android.partbuilding.bean.ArtcleBean;
import com.dravevel.android.partbuilding.common.Common;
import com.dravevel.android.partbuilding.common.DateUtil;
import com.dravevel.android.partbuilding.common.SpFile;
import com.dravevel.android.partbuilding.dialog.PublicArtcleDialog;
import com.dravevel.android.partbuilding.http.RequestData;
import com.dravevel.android.partbuilding.view.CenterDrawableTextView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;

public class ListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The default list is replaced by the constructor argument. The adapter then reads the
     * caller's own list, so later changes by the caller show up once the view is refreshed.
     */
    private List<ArtcleBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Invoked after a successful comment, after a successful praise and after every share request.
     * It is never invoked for failures.
     */
    private onCallBack callBack;

    public ListAdapter(Activity activity, List<ArtcleBean> list, onCallBack callBack) {
        this.activity = activity;
        this.list = list;
        this.callBack = callBack;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // Two extra slots hold the banners. With 3 articles the count is 5: position 0 is the top
        // banner, positions 1 to 3 show articles 0 to 2, and position 4 is the bottom banner. An
        // empty list still yields 2 rows.
        return list.size()+2;
    }

    /**
     * A single no-argument hook that the hosting screen implements to learn that a row action went
     * through.
     */
    public interface onCallBack {
        void onClick();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every call inflates a fresh view and ignores the recycled one passed in. Each row is
        // therefore built from scratch, and the ViewHolder only groups lookups for this one pass.
        View v = null;
        if (i == 0) {
            v = inflater.inflate(R.layout.item_banner_img, null);
            ((ImageView) v.findViewById(R.id.iv_addImg)).setImageResource(R.mipmap.app_top);
        } else if (i == list.size()+1) {
            v = inflater.inflate(R.layout.item_banner_img, null);
            ((ImageView) v.findViewById(R.id.iv_addImg)).setImageResource(R.mipmap.bg_under);
        } else {
            v = inflater.inflate(R.layout.item_list, null);
            ViewHolder holder = new ViewHolder(v);
            // Shifts by one to skip the top banner; bean is final so the click listeners below can
            // capture it.
            final ArtcleBean bean = list.get(i-1);
            holder.tvUser.setText(bean.getUsername());
            // addtime is stored as text, parsed as a long and formatted by DateUtil with a full
            // year-to-second pattern.
            holder.tvTime.setText(DateUtil.getDateLongToString(Long.parseLong(bean.getAddtime()), "yyyy年MM月dd日 HH:mm:ss"));
            holder.tvContent.setText(bean.getContent());
            holder.tvComment.setText(bean.getCommenttotal());
            holder.tvPraise.setText(bean.getPraise());
            holder.tvShare.setText(bean.getForwordNum());
            holder.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog collects the comment text and hands it to commentArtcle together
                    // with this row's article id.
                    new PublicArtcleDialog(activity, new PublicArtcleDialog.onHttpCallBack() {
                        @Override
                        public void onClick(String content) {
                            commentArtcle(bean.getId(), content);
                        }
                    });
                }
            });
            holder.tvPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    praiseArtcle(bean.getId());
                }
            });
            holder.tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing is only attempted when Common reports a package name for WeChat;
                    // otherwise a toast asks the user to install it.
                    if (Common.isNotNull(Common.getPackagerName("微信"))) {
                        share(bean.getContent(), bean.getId());
                    } else {
                        Common.showToast("请安装微信客户端");
                    }
                }
            });
            // An isPraise value of exactly "1" shows the highlighted praise icon; any other value
            // shows the plain one.
            if (bean.getIsPraise().equals("1")) {
                Drawable img = activity.getResources().getDrawable(R.mipmap.praise_pre);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                // first set to its minimum size for the icon to appear.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvPraise.setCompoundDrawables(img, null, null, null);
            } else {
                Drawable img = activity.getResources().getDrawable(R.mipmap.praise);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                holder.tvPraise.setCompoundDrawables(img, null, null, null);
            }
            // images holds a comma-separated list, and only the first entry is shown. An entry
            // containing "mp4" goes to the video player with the cover as thumbnail, any other
            // entry is loaded into ivImg, and an empty value hides both views. For "a.mp4,b.jpg"
            // the first entry "a.mp4" selects the player.
            if (Common.isNotNull(bean.getImages())) {
                if (bean.getImages().contains(",")) {
                    if (bean.getImages().split(",")[0].contains("mp4")) {
                        holder.player.setUp(bean.getImages().split(",")[0], 0, "");
                        holder.ivImg.setVisibility(View.GONE);
                        holder.player.setVisibility(View.VISIBLE);
                        Picasso.with(activity).load(bean.getCover()).into(holder.player.thumbImageView);
                    } else {
                        holder.ivImg.setVisibility(View.VISIBLE);
                        holder.player.setVisibility(View.GONE);
                        // The top banner image serves as both the placeholder and the error image.
                        Glide.with(activity).load(bean.getImages().split(",")[0]).error(R.mipmap.app_top).placeholder(R.mipmap.app_top).into(holder.ivImg);

                    }
                } else {
                    if (bean.getImages().contains("mp4")) {
                        holder.ivImg.setVisibility(View.GONE);
                        holder.player.setVisibility(View.VISIBLE);
                        holder.player.setUp(bean.getImages(), 0, "");
                        // Only the single-entry video case sets centre-crop on the thumbnail; the
                        // multi-entry case keeps the player's default scale type.
                        holder.player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        Picasso.with(activity).load(bean.getCover()).into(holder.player.thumbImageView);
                    } else {
                        holder.ivImg.setVisibility(View.VISIBLE);
                        holder.player.setVisibility(View.GONE);
                        Glide.with(activity).load(bean.getImages()).error(R.mipmap.app_top).placeholder(R.mipmap.app_top).into(holder.ivImg);
                    }
                }
            } else {
                holder.ivImg.setVisibility(View.GONE);
                holder.player.setVisibility(View.GONE);
            }
        }

        return v;
    }

    /**
     * A plain bundle of the row's views, found once per inflated row; player is the video player
     * inside item_list.
     */
    public class ViewHolder {
        private TextView tvUser, tvTime, tvContent;
        private ImageView ivImg;
        private CenterDrawableTextView tvComment, tvPraise, tvShare;
        private JCVideoPlayerStandard player;

        public ViewHolder(View v) {
            tvUser = v.findViewById(R.id.tv_item_user);
            tvTime = v.findViewById(R.id.tv_item_time);
            tvContent = v.findViewById(R.id.tv_item_content);
            ivImg = v.findViewById(R.id.iv_item_img);
            tvComment = v.findViewById(R.id.tv_item_comment);
            tvPraise = v.findViewById(R.id.tv_item_praise);
            tvShare = v.findViewById(R.id.tv_item_share);
            player = v.findViewById(R.id.item_videocontroller);
        }
    }

    /**
     * 评论
     *
     * @param resourceId
     * @param content
     */

    private void commentArtcle(String resourceId, final String content) {
        // The member id is read from SpFile under "memberid" and sent along with the article id
        // and the comment text.
        RequestData.commtentArticle(SpFile.getString("memberid"), resourceId, content, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("comentArtcle", s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Only a state of "success" counts as success. Any other state, unparsable JSON
                    // or a missing state shows a failure toast and skips the callback.
                    if (json.getString("state").equals("success")) {
                        Common.showToast("评论成功");
                        callBack.onClick();
                    } else {
                        Common.showToast("评论失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Common.showToast("评论失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures show a generic network-error toast and skip the callback.
                Common.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 点赞
     *
     * @param id
     */
    private void praiseArtcle(final String id) {

        // Unlike commentArtcle, this request sends only the article id and no member id.
        RequestData.priaseArticle(id, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("praiseArtcle", s);
                try {
                    JSONObject json = new JSONObject(s);
                    // "error" and any unrecognised state both show the server's msg text. Only
                    // "success" calls back, and it does so without a toast.
                    if (json.getString("state").equals("error")) {
                        Common.showToast(json.getString("msg"));
                    } else if (json.getString("state").equals("success")) {
                        callBack.onClick();
                    } else {
                        Common.showToast(json.getString("msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Common.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 分享
     *
     * @param content
     * @param id
     */
    private void share(String content, String id) {
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared link is the article's detail page, identified by appending the article id as
        // a query parameter.
        webpage.webpageUrl = "http://api.news.example/page/nx/news-detail.html?id=" + id;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title is capped at 200 characters, so a 250-character post keeps only its first 200.
        if (content.length() > 200) {
            msg.title = content.substring(0, 200);
        } else {
            msg.title = content;
        }
        msg.description = "百度一下，你就知道";
        // The app icon is encoded as PNG bytes and used as the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.app_icon);
        msg.thumbData = Bitmap2Bytes(bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Targets the WeChat timeline scene rather than a single chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        // Uses the api instance created and registered in IApplication.onCreate.
        IApplication.getAppContext().api.sendReq(req);
        // Fires as soon as the request is handed off, whether or not the user completes the share.
        callBack.onClick();
    }

    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output; the byte array
        // grows with the bitmap's size.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
