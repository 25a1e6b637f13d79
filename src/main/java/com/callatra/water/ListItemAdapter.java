/*
 * Renders a list of ListItemModel entries as list_item_design rows, each with a circular image
 * loaded by Picasso and five text fields. Each ViewHolder looks up its views once and attaches a
 * click handler to its row, which passes the row view and its current adapter position to the
 * listener given to setOnItemClickListener. The list is kept by reference in a public field, so
 * changes to it appear only after the adapter is notified.
 */
package com.callatra.water;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ViewHolder>{
    public List<ListItemModel> list;
    private OnItemClickListener listener;


    public ListItemAdapter(List<ListItemModel> list) {
        this.list = list;
    }


    @NonNull
    @Override
    public ListItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_design, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ListItemAdapter.ViewHolder holder, int position) {

        // All fields of the model at this position are passed in the order setData expects: image,
        // name, time, info, divider, date-time.
        holder.setData(list.get(position).getListItemImage(), list.get(position).getListItemName(), list.get(position).getListItemTime(), list.get(position).getListItemInfo(), list.get(position).getListItemDivider(), list.get(position).getListItemDateTime());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameText, timeText, infoText, dividerText, dateTimeText;

        CircleImageView profileImage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.list_item_name);
            timeText = itemView.findViewById(R.id.list_item_time);
            dividerText = itemView.findViewById(R.id.list_item_line);
            infoText = itemView.findViewById(R.id.list_item_info);
            dateTimeText = itemView.findViewById(R.id.list_item_datetime);
            profileImage = itemView.findViewById(R.id.list_item_image);

            // The listener is read from the adapter at click time, so one set after the rows exist
            // still applies; with none set, clicks do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or before layout, and such clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(itemView, position);

                        }
                    }
                }
            });

        }

        public void setData(String image, String name, String time, String info, String divider, String dateTime){


            // Picasso shows the profile drawable until the image loads, and each rebind starts a
            // new load into this view.
            Picasso.get().load(image).placeholder(R.drawable.profile).into(profileImage);
            nameText.setText(name);
            timeText.setText(time);
            dividerText.setText(divider);
            infoText.setText(info);
            dateTimeText.setText(dateTime);

        }

        @Override
        public void onClick(View view) {

        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
