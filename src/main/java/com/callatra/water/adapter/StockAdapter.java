/*
 * Adapter that lists StockModel entries, filling eight text fields per row: account number,
 * account name, phone, stock, price, quantity, total and additional information. onBindViewHolder
 * reads the model's getters and hands the strings to ViewHolder.setData, which sets each TextView.
 * The list field is public and held by reference, so outside code can change it but must then
 * notify the adapter. Taps on a row are forwarded with the row view and its position to the
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.callatra.water.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callatra.water.R;
import com.callatra.water.model.StockModel;

import java.util.List;

public class StockAdapter extends RecyclerView.Adapter<StockAdapter.ViewHolder> {
    public List<StockModel> list;

    public StockAdapter(List<StockModel> list) {
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView stockText;
        TextView priceText;
        TextView quantityText;
        TextView totalText;
        TextView accountNoText;
        TextView accountNameText;
        TextView additionalText;
        TextView phoneText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.text_account_phone);
            stockText = itemView.findViewById(R.id.text_stock);
            additionalText=itemView.findViewById(R.id.text_additional);
            accountNoText = itemView.findViewById(R.id.text_account);
            accountNameText = itemView.findViewById(R.id.text_account_name);
            quantityText = itemView.findViewById(R.id.text_quantity);
            priceText = itemView.findViewById(R.id.text_price);
            totalText = itemView.findViewById(R.id.text_total);

            // assign the listener to the item view
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(itemView, position);
                        }
                    }
                }
            });
        }

        /**
         * All parameters are Strings passed by position, so swapping two arguments at the call
         * site puts values in the wrong views without a compile error; note that phone comes third
         * here.
         */
        public void setData(String accountNo, String accountName, String phone, String stock, String price, String quantity, String total,String additionalInfo) {
            accountNoText.setText(accountNo);
            accountNameText.setText(accountName);
            stockText.setText(stock);
            priceText.setText(price);
            quantityText.setText(quantity);
            totalText.setText(total);
            additionalText.setText(additionalInfo);
            phoneText.setText(phone);

        }

        /**
         * Needed to satisfy View.OnClickListener; row taps are handled by the anonymous listener
         * set in the constructor, not by this method.
         */
        @Override
        public void onClick(View v) {

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Create a new view by inflating the row layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stock_display_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        String accountNo = list.get(position).getAccountNo();
        String accountName = list.get(position).getAccountName();
        String selectedStock = list.get(position).getSelectedStock();
        String quantity = list.get(position).getQuantity();
        String itemPrice = list.get(position).getPrice();
        String total = list.get(position).getTotal();

        holder.setData(accountNo, accountName, list.get(position).getPhone(), selectedStock, itemPrice, quantity, total,list.get(position).getAdditionalInfo());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // Define listener variable
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    // Setter method for listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
