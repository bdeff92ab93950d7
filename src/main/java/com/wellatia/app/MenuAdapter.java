/*
 * Binds the menu's game list to grid cells: each cell loads its image with Picasso and opens
 * WebActivity for its game id when the image or button is tapped. A tap first sends an OpenW tag
 * with the id, then plays a click sound and opens the game once the sound ends. When no sound
 * player could be made, it opens the game at once.
 */
package com.wellatia.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuItemHolder> {
    private final List<MenuItem> menuItemList;
    private final Pref pref;

    /**
     * Keeps the given list itself; later changes to it show only after the adapter is notified.
     */
    public MenuAdapter(List<MenuItem> menuItemList, Pref pref) {
        this.menuItemList = menuItemList;
        this.pref = pref;
    }

    MenuItem getItem(int position) {
        return menuItemList.get(position);
    }

    @NonNull
    @Override
    public MenuItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.menu_item, parent, false);
        return new MenuItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuItemHolder holder, int position) {
        holder.bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return menuItemList.size();
    }

    public class MenuItemHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final Button button;
        private MediaPlayer mediaPlayer;
        private MenuItem mMenuItem;

        MenuItemHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            button = itemView.findViewById(R.id.button);
        }

        public void bind(MenuItem item) {
            Context context = itemView.getContext();
            mMenuItem = item;
            Picasso.get().load(mMenuItem.getImg()).into(imageView);
            try {
                // A holder keeps the one click player it made on its first bind when it is reused
                // for another row.
                if (mediaPlayer == null) mediaPlayer = MediaPlayer.create(context, R.raw.click);
            } catch (Exception e) {
                Timber.e(e);
            }
            // The image and the button share one click handler.
            imageView.setOnClickListener(view -> onClick());
            button.setOnClickListener(view -> onClick());
        }

        private void onClick() {
            Context context = itemView.getContext();
            pref.sendTag("OpenW" + mMenuItem.getId());
            // Open the game after the click sound, or at once if no sound is available
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // The listener is set again on each tap, so the game opens when that play of the
                // sound completes.
                mediaPlayer.setOnCompletionListener(mP -> {
                    context.startActivity(WebActivity.newInstance(context, mMenuItem.getId()));
                });
            } else {
                context.startActivity(WebActivity.newInstance(context, mMenuItem.getId()));
            }
        }
    }
}
