/*
 * Binds a list of GameItem to grid cells. RecyclerView reads getItemCount, inflates one item_game
 * view per holder in onCreateViewHolder, and reuses holders through onBindViewHolder, which sets
 * the name and a click handler that hands that cell's game to the listener.
 */
package com.pribenia.allgames.newd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.GameItem;

/**
 * Grid cells of games: the logo placeholder and the name. It shows the very list it is given, so
 * a caller that changes that list and calls notifyDataSetChanged() sees the change; a null list is
 * an empty grid. The last constructor argument is true only for the favourites screen and does
 * not change the cells.
 */
public class ItemGameAdapter extends RecyclerView.Adapter<ItemGameAdapter.GameViewHolder> {

    public interface OnGameClickListener {
        void onGameClick(GameItem item);
    }

    private final List<GameItem> games;
    private final Context context;
    private final OnGameClickListener listener;

    public ItemGameAdapter(List<GameItem> games, Context context, OnGameClickListener listener, boolean favorites) {
        this.games = games;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false keeps the inflater from attaching the view, which RecyclerView adds
        // itself, while parent still supplies its layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        // No null check is needed here: a null list makes getItemCount return 0, so no position is
        // ever bound.
        GameItem game = games.get(position);
        holder.name.setText(game.getName());
        // A recycled holder is rebound with a new lambda, so a click always reports the game at
        // the cell's current position.
        holder.itemView.setOnClickListener(view -> listener.onGameClick(game));
    }

    @Override
    public int getItemCount() {
        return games == null ? 0 : games.size();
    }

    static class GameViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        GameViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.game_name);
        }
    }
}
