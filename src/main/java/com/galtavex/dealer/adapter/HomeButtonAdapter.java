/*
 * Lays out a flat list of button models as rows of two, so row n shows buttons 2n and 2n+1, and
 * turns a tap on either half into an activity launch. The target screen depends on the row index
 * and the side. On the left, row 0 opens a web page whose URL has the stored id and key from
 * PrefsHelper appended, rows 3 and 4 open their own screens, and every other row opens
 * BaseListView2Activity. On the right, rows 1 and 3 open their own screens and the rest open
 * BaseListView2Activity. Every bundle except the web one carries title, booktype and sbid.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.BookButtomModel;
import com.galtavex.dealer.session.PrefsHelper;
import com.galtavex.dealer.ui.CommonUI.Comment1Activity;
import com.galtavex.dealer.ui.CommonUI.CommentActivity;
import com.galtavex.dealer.ui.HomePage.BaseListView2Activity;
import com.galtavex.dealer.ui.HomePage.BaseListViewActivity;
import com.galtavex.dealer.ui.HomePage.BookScanActivity;
import com.galtavex.dealer.ui.MainWebActivity;

import java.util.List;

public class HomeButtonAdapter extends BaseAdapter {
    /**
     * Given once at construction and never replaced. It must not be null, because getCount calls
     * size on it directly.
     */
    private List<BookButtomModel> buttons;
    private Context context;

    public HomeButtonAdapter(Context context, List<BookButtomModel> buttons) {
        this.context = context;
        this.buttons = buttons;
    }


    @Override
    public int getCount() {
        // Rounds up to whole rows of two: 5 buttons give (5 + 1) / 2 = 3 rows, the last with only
        // a left button, and 4 buttons give 2 rows.
        return buttons.size() > 0 ? (buttons.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        return buttons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HomeButtonViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_botton_item_view, null);
            holder = new HomeButtonViewHolder();
            convertView.setTag(holder);
            holder.leftTitle = convertView.findViewById(R.id.groupItem1);
            holder.rightTitle = convertView.findViewById(R.id.groupItem2);
            holder.leftLayout = convertView.findViewById(R.id.re_new_home_bottom1);
            holder.rightLayout = convertView.findViewById(R.id.re_new_home_bottom2);
        } else {
            holder = (HomeButtonViewHolder) convertView.getTag();
        }
        // The left button always exists, because position < (size + 1) / 2 means 2 * position <
        // size; for 5 buttons, row 2 reads index 4.
        holder.leftTitle.setText(buttons.get(2 * position).getTitle());
        // The right title is set only when the row has a second button, which is not the case for
        // the third row of 5 buttons.
        if ((2 * position + 1) < buttons.size()) {
            holder.rightTitle.setText(buttons.get(2 * position + 1).getTitle());
        }
        // A new listener is attached on each bind, so a recycled row always launches for the
        // position it now shows.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The screen is chosen by row index, not by anything in the button's data, so
                // reordering the button list changes which screen each button opens. Row 4's left
                // button is buttons[8].
                if (position == 4) {
                    Intent intent = new Intent(context, BaseListViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position).getId());
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position).getId());
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (position == 0) {
                    // Appends the stored id and key as path segments, giving the button's URL
                    // followed by /uid/<id>/key/<key>.
                    String url = (buttons.get(2 * position).getUrl() + "/uid/"
                            + PrefsHelper.getId(context) + "/key/" +
                            PrefsHelper.getKey(context));
                    Intent intent = new Intent(context, MainWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position).getTitle());
                    bundle.putString("URL", url);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BaseListView2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position).getId());
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A short last row has no right button.
                if ((2 * position + 1) >= buttons.size()) {
                    return;
                }
                // Row 1's right button is buttons[3].
                if (position == 1) {
                    Intent intent = new Intent(context, BookScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position + 1).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position + 1).getId());
                    // Title and booktype come from the right button, but sbid is read from the
                    // row's left button at 2 * position. The same holds in the other two
                    // right-side branches.
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(context, Comment1Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position + 1).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position + 1).getId());
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, BaseListView2Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", buttons.get(2 * position + 1).getTitle());
                    bundle.putString("booktype", buttons.get(2 * position + 1).getId());
                    bundle.putString("sbid", buttons.get(2 * position).getSbid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the two titles and the two tappable halves of a row.
     */
    static class HomeButtonViewHolder {
        TextView leftTitle;
        TextView rightTitle;
        RelativeLayout leftLayout;
        RelativeLayout rightLayout;
    }
}
