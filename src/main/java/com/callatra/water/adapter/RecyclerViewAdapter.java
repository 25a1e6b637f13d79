/*
 * Adapter that shows a list of Category items as cards, each with the item's title and a drawable
 * resource as its image. The list is kept by reference, so callers that change it must notify the
 * adapter themselves. Taps reach MyViewHolder.onClick, which passes the row view and its current
 * position to the OnItemClickListener set through setOnItemClickListener, if any.
 */
package com.callatra.water.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.callatra.water.R;
import com.callatra.water.model.Category;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    private Context mContext;
    private List<Category> mData;

    // Define listener variable
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    // Setter method for listener
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    public RecyclerViewAdapter(Context mContext, List<Category> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_categories, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.categories_word.setText(mData.get(position).getTitle());
        // setImageResource takes an int resource id, so getThumbnail must return a drawable
        // resource id, not a URL or bitmap.
        holder.categories_img_id.setImageResource(mData.get(position).getThumbnail());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //Defining the TextView & ImageView
        TextView categories_word;
        ImageView categories_img_id;
        CardView cardView;

        public MyViewHolder(View itemView) {
            super(itemView);

            // Replaces the adapter's context with the row view's, and that context is the one
            // later onCreateViewHolder calls inflate with.
            mContext=itemView.getContext();

            //Initialize TextView and ImageView and CardView
            categories_word = itemView.findViewById(R.id.categories_word);
            categories_img_id = itemView.findViewById(R.id.categories_img_id);
            cardView = itemView.findViewById(R.id.cardView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The listener is read at tap time, so one set after rows exist still receives their
            // taps; with none set, taps do nothing.
            if (listener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while the row is being removed or the
                // data is mid-update, and such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(itemView, position);
                }
            }
        }
    }


}
