/*
 * Shows a three-column grid of product categories, currently a single dairy entry, and opens the
 * user profile screen when a tile is tapped. onCreate builds the category list, hands it to
 * RecyclerViewAdapter and registers a click listener on that adapter. The listener ignores the
 * tapped position, so every tile starts the profile activity with the same fixed sessionID extra.
 */
package com.callatra.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callatra.water.adapter.RecyclerViewAdapter;
import com.callatra.water.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryItems extends AppCompatActivity {
    List<Category> lstCategories;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_items);
        RecyclerView recyclerView = findViewById(R.id.rv_id);
        lstCategories =new ArrayList<>();
        lstCategories.add(new Category("Produits Laitiers",R.drawable.produits_laitierss));
        RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter(this,lstCategories);
        // Three cells per row; with one category only the first cell of the first row is filled.
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(CategoryItems.this, UserProfileViewActivity.class);
                intent.putExtra("sessionID", "ayx");
                startActivity(intent);
            }
        });
    }
}
