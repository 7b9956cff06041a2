/*
 * categories, selectedPosition and the adapter are kept in step. loadCategories refills the list
 * from CatalogStore and redraws the row. showCategory swaps the child sample fragment and moves
 * the highlight. The adapter reads both fields when binding. A content observer is registered in
 * onViewCreated and removed in onDestroyView; while registered, it reruns loadCategories on the
 * main thread.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.database.providers.BusinessCardContentProvider;
import com.funnymemecreator.R;

import java.util.ArrayList;

/**
 * The CATEGORIES tab: the catalogs the catalog sync stored, in a row, and below them the chosen
 * catalog's cards in a SampleImageListFragment. The row is read again whenever the sync writes
 * the catalogs; until one is chosen, the first is shown.
 */
public class CategoriesFragment extends BaseFragment {
    /**
     * Shared with the adapter. It is cleared and refilled in place, so the adapter always holds
     * this same list object.
     */
    private final ArrayList<Category> categories = new ArrayList<>();
    /**
     * Index of the highlighted catalog. It can outlive a reload that shrinks the list, which is
     * why loadCategories clamps it.
     */
    private int selectedPosition = 0;
    private CategoryAdapter adapter;
    /**
     * The Handler is bound to the main looper, so onChange and the adapter update it triggers run
     * on the UI thread, whatever thread made the write.
     */
    private final ContentObserver catalogObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadCategories();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        RecyclerView categoryList = view.findViewById(R.id.listCategories);
        categoryList.setLayoutManager(new LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false));
        adapter = new CategoryAdapter();
        categoryList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // notifyForDescendants is true, so writes to any URI below CATALOG_SYNC_URI also trigger a
        // reload.
        baseActivity.getContentResolver().registerContentObserver(BusinessCardContentProvider.CATALOG_SYNC_URI, true, catalogObserver);
        loadCategories();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Without this, the observer would keep
        // calling loadCategories against a destroyed view.
        baseActivity.getContentResolver().unregisterContentObserver(catalogObserver);
    }

    private void loadCategories() {
        categories.clear();
        categories.addAll(new CatalogStore(baseActivity).getAll());
        adapter.notifyDataSetChanged();
        // A sample fragment is placed only when none exists yet. A later sync therefore refreshes
        // the row but leaves the open catalog in place. For example, with selectedPosition 5 and 3
        // catalogs, the first show uses index 2.
        if (!categories.isEmpty() && getChildFragmentManager().findFragmentById(R.id.layCategorySamples) == null) {
            showCategory(Math.min(selectedPosition, categories.size() - 1));
        }
    }

    private void showCategory(int position) {
        selectedPosition = position;
        // position must be a valid index into categories; it comes either from the clamp above or
        // from a bound adapter position.
        Category category = categories.get(position);
        getChildFragmentManager().beginTransaction().replace(R.id.layCategorySamples,
                SampleImageListFragment.newInstance(category.getOffline_json(), AppConstants.DEFAULT_ORIENTATION, category.getCatalogId())).commit();
        // Redraws every row, so the previous selection loses its highlight and the new one gains
        // it.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the card last tapped in the shown catalog (the host calls this once its ad is done).
     */
    public void openSelectedSample() {
        SampleImageListFragment samples = (SampleImageListFragment) getChildFragmentManager().findFragmentById(R.id.layCategorySamples);
        if (samples != null) samples.openSelectedSample();
    }

    final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(baseActivity).inflate(R.layout.card_category, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView name = (TextView) holder.itemView;
            boolean selected = position == selectedPosition;
            name.setText(categories.get(position).getName());
            name.setBackgroundColor(ContextCompat.getColor(baseActivity, selected ? R.color.colorPrimary : R.color.color_app_divider));
            name.setTextColor(ContextCompat.getColor(baseActivity, selected ? R.color.white : R.color.black));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, since the list may have changed after
                    // binding. NO_POSITION means the row is being removed.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        showCategory(holder.getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
