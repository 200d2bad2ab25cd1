/*
 * Binds toppings to check boxes and keeps three things in step on each toggle: the Topping's own
 * state, the optional selected list and the listener. On bind, a non-zero state found under the
 * same name in the selected list is copied onto the displayed topping, so reopening the list shows
 * earlier choices. Matching is by name only.
 */
package com.example.bbc.adapters;

import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.dataModels.Topping;

import java.util.List;

/** One check box per topping; checked means a non-zero state. The selected list, when given, holds the checked ones. */
public class ToppingsAdapter extends RecyclerView.Adapter<ToppingsAdapter.ViewHolder> {

    public interface OnToppingChangedListener {
        void onToppingAdded(Topping topping);

        void onToppingRemoved(Topping topping);
    }

    /**
     * The displayed toppings; binding and taps change their state in place.
     */
    private final List<Topping> toppings;
    /**
     * May be null; the choice is then recorded only on the toppings themselves and reported to the
     * listener.
     */
    private final List<Topping> selectedToppings;
    private final OnToppingChangedListener listener;

    public ToppingsAdapter(List<Topping> toppings, List<Topping> selectedToppings, OnToppingChangedListener listener) {
        this.toppings = toppings;
        this.selectedToppings = selectedToppings;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            super(checkBox);
            this.checkBox = checkBox;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(parent.getContext());
        checkBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Topping topping = toppings.get(position);
        int selected = indexOfSelected(topping.getName());
        // Only non-zero states are copied, so a selected entry with state 0 leaves the topping's
        // own state as it is; a topping already at 2, for example, stays checked.
        if (selected >= 0 && selectedToppings.get(selected).getState() != 0) {
            topping.setState(selectedToppings.get(selected).getState());
        }
        // The old listener is cleared before setChecked. Otherwise, setting the checked state of a
        // recycled box would fire the previous topping's listener and add or remove that topping.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setText(topping.getName());
        holder.checkBox.setChecked(topping.getState() != 0);
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking sets 1, so any earlier non-zero state, such as one copied from the selected
            // list, is replaced once the box is toggled off and on.
            topping.setState(isChecked ? 1 : 0);
            if (selectedToppings != null) {
                int index = indexOfSelected(topping.getName());
                // Removing and then re-adding keeps one entry per name and replaces an older
                // Topping object with this one.
                if (index >= 0) {
                    selectedToppings.remove(index);
                }
                if (isChecked) {
                    selectedToppings.add(topping);
                }
            }
            if (isChecked) {
                listener.onToppingAdded(topping);
            } else {
                listener.onToppingRemoved(topping);
            }
        });
    }

    @Override
    public int getItemCount() {
        return toppings.size();
    }

    /**
     * Linear search by exact name. name must not be null, since equals is called on it.
     */
    private int indexOfSelected(String name) {
        if (selectedToppings != null) {
            for (int i = 0; i < selectedToppings.size(); i++) {
                if (name.equals(selectedToppings.get(i).getName())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
