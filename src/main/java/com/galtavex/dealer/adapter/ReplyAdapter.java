/*
 * Renders reply comments: user name, reply time, like count, content and an avatar loaded from the
 * logo URI, plus a like control driven by each bean's thumb flag. The list starts empty and is
 * swapped in through setReplies. Tapping the enabled like layout raises the bean's count, marks
 * the bean liked and sends the like through OrderSubmitter with the id and key from PrefsHelper.
 * It then disables the control, and because the flag is now "1", the control stays disabled when
 * the row is bound again.
 */
package com.galtavex.dealer.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galtavex.dealer.R;
import com.galtavex.dealer.model.ReplyCommentBean;
import com.galtavex.dealer.network.OrderSubmitter;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.HomePage.CommentActivity;

import java.util.ArrayList;
import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    /**
     * The activity is used to inflate rows, to read the id and key through PrefsHelper and to pass
     * to the submit call.
     */
    public ReplyAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Starts empty, so getCount is 0 before setReplies runs; a null list passed to setReplies also
     * gives 0.
     */
    List<ReplyCommentBean.DataBean> replies =new ArrayList<ReplyCommentBean.DataBean>();
    private Activity activity;

    /**
     * Keeps the reference as given; the list view redraws only after notifyDataSetChanged is
     * called.
     */
    public void setReplies(List<ReplyCommentBean.DataBean> replies) {
        this.replies=replies;
    }


    @Override
    public int getCount() {
        return replies != null?replies.size():0;
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    /**
     * Caches the row's child views, including the layout that takes the like tap and the icon
     * inside it.
     */
    static class ReplyViewHolder {
        TextView username;
        TextView time;
        TextView zanCount;
        TextView content;
        ImageView zanIcon;
        LinearLayout zanLayout;
        SimpleDraweeView photo;
    }
    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder ;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_video_reply_itemlist, null);
            holder = new ReplyViewHolder();
            holder.username = convertView.findViewById(R.id.iv_video_user_name);
            holder.zanLayout = convertView.findViewById(R.id.li_video_zan);
            holder.zanCount = convertView.findViewById(R.id.tv_home_video_zan);
            holder.time = convertView.findViewById(R.id.iv_video_user_time);
            holder.content = convertView.findViewById(R.id.iv_video_user_content);
            holder.photo = convertView.findViewById(R.id.iv_video_user_photo);
            holder.zanIcon = convertView.findViewById(R.id.iv_home_video_zan);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        holder.username.setText(replies.get(position).getUname());
        holder.time.setText(replies.get(position).getReply_time());
        holder.zanCount.setText(replies.get(position).getThumbnum());
        holder.content.setText(replies.get(position).getContent());
        // Parses the logo string as the avatar URI. No aspect ratio is set, so the avatar's size
        // comes from the layout.
        Uri uri = Uri.parse(replies.get(position).getLogo());
        holder.photo.setImageURI(uri);
        // As in BookCatalogAdapter, "1" disables the icon and swaps its image, "2" swaps it back;
        // the clicked like layout follows, and other values leave the recycled row's state.
        if("1".equals(replies.get(position).getThumb())){
            holder.zanIcon.setEnabled(false);
            holder.zanLayout.setEnabled(false);
            holder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
        }else if("2".equals(replies.get(position).getThumb())){
            holder.zanIcon.setEnabled(true);
            holder.zanLayout.setEnabled(true);
            holder.zanIcon.setImageResource(R.drawable.icon_home_ziliao_zan);
        }
        // The listener needs a final reference, and it is replaced on each bind, so a recycled row
        // acts on the position it last showed.
        final ReplyViewHolder clickHolder = holder;
        // Taps are taken by the surrounding layout, not by the icon; the icon only follows in its
        // enabled state and image.
        holder.zanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Thumbnum must parse as an int. The shown count and the bean take the model value
                // plus one, e.g. "4" shows 5, and the bean is marked liked.
                int num= Integer.parseInt(replies.get(position).getThumbnum())+1;
                clickHolder.zanCount.setText(num+"");
                replies.get(position).setThumbnum(num+"");
                replies.get(position).setThumb("1");
                OrderSubmitter submitter = new OrderSubmitter();
                // The fourth argument is "3" here, where BookCatalogAdapter passes "1".
                submitter.addThumb(PrefsHelper.getId(activity),PrefsHelper.getKey(activity),replies.get(position).getId(),"3",activity);
                // Disabling the layout stops a second tap while this reply stays bound to the row.
                clickHolder.zanLayout.setEnabled(false);
                clickHolder.zanIcon.setImageResource(R.drawable.icon_new_book_ping_zan);
            }
        });
        return convertView;
    }
}
