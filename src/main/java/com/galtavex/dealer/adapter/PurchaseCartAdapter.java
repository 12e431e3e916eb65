/*
 * Lists cart items, each with an editable quantity, and keeps each item's num and the row's amount
 * in step as the quantity changes. getView inflates or recycles a row, binds its texts and wires
 * the plus, minus and delete buttons. Typed input goes through a TextWatcher created once per
 * inflated row, which finds its item through the position stored in the EditText's tag. The amount
 * shown is num times vip_price, formatted to two decimals.
 */
package com.galtavex.dealer.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.dealer.R;
import com.galtavex.dealer.model.ReturnModel;

import java.text.DecimalFormat;
import java.util.List;

public class PurchaseCartAdapter extends BaseAdapter {


    final int offset = 0;

    private Boolean enabled = false;
    /**
     * Set as a side effect of getCount and holds the list size from the most recent call.
     */
    private int itemCount;

    private Context context;

    public PurchaseCartAdapter(Context context) {
        this.context = context;
    }

    /**
     * Quantity changes and deletions made here write straight into this list.
     */
    private List<ReturnModel.ResultsBean> items;

    public void setItems(List<ReturnModel.ResultsBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            itemCount = items.size();
            return itemCount;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shared by all rows. afterTextChanged reloads it from the item being edited before using it,
     * and a value of -1 skips the quantity handling.
     */
    int maxStock;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PurchaseHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.main_home_buy2_item, null);
            holder = new PurchaseHolder();
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.iv_main_buy_name2);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_main_buy_money2);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.iv_main_buy_dele);
            holder.deleteText = (TextView) convertView.findViewById(R.id.tv_buy_delt);
            holder.addText = (TextView) convertView.findViewById(R.id.tv_pur_add);
            holder.minusText = (TextView) convertView.findViewById(R.id.tv_pur_dele);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.re_dian);
            holder.numEdit = (EditText) convertView.findViewById(R.id.et_pur_num2);
            // Declared inside getView so that it can read items and maxStock. The watcher stays
            // with its row's EditText while the row is recycled.
            class NumberTextWatcher implements TextWatcher {
                private PurchaseHolder holder;

                public NumberTextWatcher(PurchaseHolder holder) {
                    this.holder = holder;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (start > 1) {
                        if (maxStock != -1 && Integer.parseInt(s.toString()) > maxStock) {
                            String maxStockStr = maxStock + "";

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // getView sets this tag before it sets the text, so the watcher always edits
                    // the item the row currently shows.
                    int pos = (int) holder.numEdit.getTag();
                    maxStock = items.get(pos).getAllnum();
                    if (s != null && !s.equals("") && maxStock != -1) {
                        int num = 0;
                        try {
                            // Text that is not a whole number, such as empty input, counts as 0.
                            num = Integer.parseInt(s.toString());
                        } catch (NumberFormatException e) {
                            num = 0;
                        }
                        items.get(pos).setNum(num);
                        DecimalFormat df = new DecimalFormat("##0.00");
                        String formatMoney = df.format(num * (items.get(pos).getVip_price()));
                        holder.moneyText.setText(formatMoney);
                        // Input above stock is clamped. With allnum 5 and a typed 8, the field
                        // resets to 5, num becomes 5 and the amount becomes 5 times vip_price. The
                        // setText call re-enters this watcher with 5, which no longer exceeds
                        // stock.
                        if (num > maxStock) {
                            holder.numEdit.setText(maxStock + "");
                            items.get(pos).setNum(maxStock);
                            float f=maxStock;
                            String maxMoney=df.format(f*(items.get(pos).getVip_price()));
                            holder.moneyText.setText(maxMoney);
                        }
                    }
                }
            }
            holder.numEdit.addTextChangedListener(new NumberTextWatcher(holder));
            convertView.setTag(holder);
        } else {
            holder = (PurchaseHolder) convertView.getTag();
        }

        // Refreshed on every bind, because the watcher reads the position from this tag rather
        // than from a captured variable.
        holder.numEdit.setTag(position);

        holder.moneyText.setText("" + items.get(position).getPrice());
        holder.deleteImage.setImageResource(R.drawable.icon_main_buy_over);
        holder.nameText.setText(items.get(position).getTitle());
        // Setting the text fires the watcher, which stores the same num back and replaces the
        // price just shown with num times vip_price.
        holder.numEdit.setText("" + items.get(position).getNum());
        holder.addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the quantity only while the result stays within allnum. For example, num
                // 4 with allnum 5 allows one more step to 5; beyond that a toast refuses the
                // change.
                if (items.get(position).getNum() + 1 <= items.get(position).getAllnum()) {
                    items.get(position).setNum(items.get(position).getNum() + 1);
                    int num = items.get(position).getNum();

                    holder.numEdit.setText(num + "");
                    DecimalFormat df = new DecimalFormat("##0.00");
                    String formatMoney = df.format(num * (items.get(position).getVip_price()));
                    holder.moneyText.setText(formatMoney);
                } else {
                    Toast.makeText(context, "退货数量不能大于进货数", Toast.LENGTH_SHORT).show();
                }

            }
        });
        holder.minusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lowers the quantity only while the result stays at least 1, so num 1 cannot drop
                // to 0.
                if (items.get(position).getNum() - 1 >= 1) {
                    items.get(position).setNum(items.get(position).getNum() - 1);
                    int num = items.get(position).getNum();
                    holder.numEdit.setText(num + "");
                    DecimalFormat df = new DecimalFormat("##0.00");
                    String formatMoney = df.format(num * (items.get(position).getVip_price()));
                    holder.moneyText.setText(formatMoney);
                } else {
                    Toast.makeText(context, "退货数量要大于1", Toast.LENGTH_SHORT).show();
                }

            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "删除", Toast.LENGTH_LONG).show();
                // Removes the item from the shared list and redraws the list, which rebinds the
                // rows at their new positions.
                items.remove(position);
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    static class PurchaseHolder {
        TextView nameText;
        TextView moneyText;
        TextView deleteText;
        ImageView deleteImage;
        TextView addText;
        TextView minusText;
        EditText numEdit;
        RelativeLayout container;
    }
}
