/*
 * Runs the in-app store screen on top of A3NativeStoreActivity. onCreate sets up the title, back
 * and restore buttons and the VIP banner. From then on, store callbacks drive every refresh:
 * loaded products rebuild the list adapter, a finished purchase rebuilds the list and the VIP
 * banner, and a finished restore updates the banner. ProductAdapter inflates one of two row
 * layouts per product and hands the row to bindProductView. That method styles the row by product
 * kind (consumable hint pack, remove-ads, or unlimited pass) and wires its buy button to
 * purchase(). View changes from these paths are posted to the UI thread through ThreadUtils.
 */
package com.melsaro.v1.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;
import app.util.ThreadUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.store.A3NativeStoreActivity;
import com.melsaro.app3arabilib.service.store.StoreProduct;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v1.core.HintStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopActivity extends A3NativeStoreActivity
{
    private TextView titleView;
    private ListView productList;
    private ImageButton backButton;
    private A3RoundedButton restoreButton;
    private ConstraintLayout vipView;
    private AppCompatTextView vipText;

    /**
     * Guards initViews so the lookups and listeners are set only once.
     */
    private boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        AnalyticsTracker.getInstance().trackScreen(this, "ShopScreen");

        // Must run before applyTypeface, which uses the view fields without null checks.
        initViews();
        applyTypeface();
        updateVipVisibility();
    }

    private void applyTypeface() {
        Typeface font = AppCore.getConfig().getFontProvider().getTypeface(this);
        titleView.setTypeface(font);
        restoreButton.setTypeface(font);
        vipText.setTypeface(font);

        TintUtils.tintImageButton(backButton, getResources().getColor(R.color.app_shop_bar_controls));
    }

    private void initViews() {
        if (initialized)
            return;

        titleView = (TextView) findViewById(R.id.app_shop_title);
        backButton = (ImageButton) findViewById(R.id.app_shop_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNavigationAllowed())
                    return;

                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });
        productList = (ListView) findViewById(R.id.app_shop_product_list);
        restoreButton = (A3RoundedButton) findViewById(R.id.app_shop_restore_btn);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands off to the base store's restore flow; its result arrives in
                // onRestoreFinished.
                restorePurchases();
            }
        });
        vipView = (ConstraintLayout) findViewById(R.id.app_shop_vip_view);
        vipText = (AppCompatTextView) findViewById(R.id.app_shop_vip_text);

        initialized = true;
    }

    @Override
    protected void onPurchaseStarted(StoreProduct purchasedProduct) {
        super.onPurchaseStarted(purchasedProduct);
    }

    @Override
    protected void onProductsLoaded(Exception e) {
        super.onProductsLoaded(e);
        // The list is rebuilt every time products load, including when the base call received an
        // exception; createAdapter then decides whether there is anything to show.
        updateProductList();
    }

    @Override
    protected void onPurchaseFinished(StoreProduct purchasedProduct, Exception e) {
        super.onPurchaseFinished(purchasedProduct, e);
        // After a purchase, both the product rows and the VIP banner are refreshed, since either
        // may depend on what the store now reports.
        reloadProducts();
        updateVipVisibility();
    }

    @Override
    protected void onRestoreFinished(Exception e) {
        super.onRestoreFinished(e);
        updateVipVisibility();
    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // The font is looked up again from the config's font provider, so the title, restore
        // button and VIP text pick up whatever it returns for the new language.
        applyTypeface();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    protected void updateProductList() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns without touching the list when the store has no product list yet. A
                // separate adapter is then built for setAdapter.
                if (createAdapter() == null)
                    return;

                // The list view can be null only if initViews has not run yet.
                if (productList == null)
                    return;

                productList.setAdapter(createAdapter());
            }
        });
    }

    protected ArrayAdapter<StoreProduct> createAdapter() {
        List<StoreProduct> productFromStore = AppCore.getStore().getProducts();
        // A null product list yields a null adapter, which updateProductList treats as "nothing to
        // show".
        if (productFromStore == null)
            return null;

        // The cast requires the store to return an ArrayList; any other List type throws
        // ClassCastException here.
        return new ProductAdapter(this, (ArrayList<StoreProduct>) productFromStore);
    }

    public class ProductAdapter extends ArrayAdapter<StoreProduct>
    {
        public ProductAdapter(Context context, ArrayList<StoreProduct> products) {
            // Resource id 0 is passed because getView is overridden and inflates its own rows.
            super(context, 0, products);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            StoreProduct product = getItem(position);

            // Inflate a fresh view for each row, by product kind
            View productView;

            // Consumables use the standard row layout and everything else uses the special one.
            // Both layouts must contain every id that bindProductView looks up, or the unguarded
            // calls there fail.
            if (product.isConsumable()) {
                productView = getInflater().inflate(R.layout.view_shop_product, parent, false);
            } else {
                productView = getInflater().inflate(R.layout.view_special_shop_product, parent, false);
            }

            // Filling in the row is deferred to the UI thread, so a freshly returned row can
            // briefly show its layout defaults.
            bindProductView(position, productView);
            return productView;
        }
    }

    protected LayoutInflater getInflater() {
        // Each call fetches the system layout inflater from this activity's context.
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void reloadProducts() {
        // Reloading rebuilds the adapter from the store's current product list.
        updateProductList();
    }

    protected void updateVipVisibility() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The VIP banner uses GONE, not INVISIBLE, so non-VIP players lose its space
                // entirely.
                if (AppCore.getStore().isVip())
                    vipView.setVisibility(View.VISIBLE);
                else
                    vipView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return TransitionType.FADE_IN_OUT;
    }

    protected void bindProductView(int position, final View productView) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are matched by position against HintStore's product list, not the adapter's
                // list, so both must be in the same order. A position past HintStore's list leaves
                // the row unbound.
                List<StoreProduct> products = HintStore.getInstance().getProducts();
                if (position >= products.size())
                    return;

                final StoreProduct product = products.get(position);
                Typeface font = FontManager.getInstance().getTypeface(productView.getContext());
                Typeface fontThin = FontManager.getInstance().getTypeface(productView.getContext());
                AppCompatTextView note = (AppCompatTextView) productView.findViewById(R.id.app_shop_product_note);
                A3RoundedButton bg = (A3RoundedButton) productView.findViewById(R.id.app_shop_product_bg);
                TextView price = (TextView) productView.findViewById(R.id.app_shop_product_price);
                AppCompatTextView items = (AppCompatTextView) productView.findViewById(R.id.app_shop_product_hint_lbl);
                ImageView itemsIcon = (ImageView) productView.findViewById(R.id.app_shop_product_hint_icon);
                Button discount = (A3RoundedButton) productView.findViewById(R.id.app_shop_discount);
                Button buyBtn = (Button) productView.findViewById(R.id.app_shop_product_btn);

                // The note is hidden by default; only the remove-ads and unlimited-pass branches
                // show it again.
                note.setVisibility(View.GONE);

                if (product.isConsumable()) {
                    bg.setColors(getResources().getColor(R.color.app_shop_product_bg),
                            getResources().getColor(R.color.app_shop_product_stroke));

                    price.setText(String.format("%s", product.getPrice()));
                    price.setTextColor(getResources().getColor(R.color.app_shop_product_price));
                    price.setTypeface(fontThin);

                    // The row label is the product's "Hints" count put into the
                    // app_shop_item_count format with English digits.
                    int count = product.getItemCount("Hints");
                    items.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.app_shop_item_count), count));
                    TextAutoSize.setAutoSizeFromText(items);
                    items.setTextColor(getResources().getColor(R.color.app_shop_product_items));
                    items.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    items.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    items.setTypeface(fontThin);

                    itemsIcon.clearColorFilter();
                    // Every consumable shows the badge; the three SKU checks below only change its
                    // text. Product1 gets the "popular" label, product2 "+30%" and product3
                    // "+50%", while any other consumable keeps the layout's own badge text.
                    discount.setVisibility(View.VISIBLE);
                    discount.setTypeface(font);

                    if (product.getSku().equals("com.melsaro.finddiffv1.product1")) {
                        discount.setText(productView.getResources().getString(R.string.app_shop_pupular_product));
                        discount.setVisibility(View.VISIBLE);
                    }

                    if (product.getSku().equals("com.melsaro.finddiffv1.product2")) {
                        discount.setText("+30%");
                        discount.setVisibility(View.VISIBLE);
                    }

                    if (product.getSku().equals("com.melsaro.finddiffv1.product3")) {
                        discount.setText("+50%");
                        discount.setVisibility(View.VISIBLE);
                    }

                    buyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Buying hands the captured product to the base store's purchase flow;
                            // the result arrives in onPurchaseFinished.
                            purchase(product);
                        }
                    });
                } else {
                    // A non-consumable is styled only if its SKU matches the store's remove-ads or
                    // unlimited-pass SKU. Any other one keeps its layout defaults plus the shared
                    // alignment and buy listener below.
                    if (product.getSku().equals(AppCore.getStore().getRemoveAdsSku())) {
                        note.setVisibility(View.VISIBLE);
                        // A fixed 14 sp size is set before auto-size runs, so auto-sizing starts
                        // from that size.
                        note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                        note.setText(getResources().getString(R.string.app_shop_remove_ads_note));
                        TextAutoSize.setAutoSizeFromText(note);
                        note.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_note));
                        note.setTypeface(font);

                        bg.setColors(getResources().getColor(R.color.app_shop_product_removeads_bg),
                                getResources().getColor(R.color.app_shop_product_removeads_stroke));

                        price.setText(String.format("%s", product.getPrice()));
                        price.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_price));
                        price.setTypeface(fontThin);

                        items.setText(getResources().getString(R.string.app_shop_remove_ads));
                        TextAutoSize.setAutoSizeFromText(items);
                        items.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_items));

                        // The no-ads icon has an Arabic and a non-Arabic version, chosen by the
                        // current app language.
                        if (AppCore.getLanguageManager().isArabic())
                            itemsIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_noads));
                        else
                            itemsIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_noads_en));

                        TintUtils.tintImageView(itemsIcon, getResources().getColor(R.color.app_shop_product_removeads_icon));

                        // INVISIBLE rather than GONE keeps the badge's space, so the row layout
                        // does not shift.
                        discount.setVisibility(View.INVISIBLE);
                    } else if (product.getSku().equals(AppCore.getStore().getUnlimitedPassSku())) {
                        note.setVisibility(View.VISIBLE);
                        note.setText(getResources().getString(R.string.app_shop_unlimited_pass_note));
                        TextAutoSize.setAutoSizeFromText(note);
                        note.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_note));
                        note.setTypeface(font);

                        bg.setColors(getResources().getColor(R.color.app_shop_product_unlimitedpass_bg),
                                getResources().getColor(R.color.app_shop_product_unlimitedpass_stroke));

                        price.setText(String.format("%s", product.getPrice()));
                        price.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_price));
                        price.setTypeface(fontThin);

                        items.setText(getResources().getString(R.string.app_shop_unlimited_pass));
                        TextAutoSize.setAutoSizeFromText(items);
                        items.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_items));

                        itemsIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vip));
                        // Clears any filter the row may still carry, so the VIP icon shows its own
                        // colours.
                        itemsIcon.clearColorFilter();

                        discount.setText(productView.getResources().getString(R.string.app_shop_best_product));
                        discount.setVisibility(View.VISIBLE);
                        discount.setTypeface(font);
                    }

                    // Special products center their label, while consumables align it left and
                    // center it vertically.
                    items.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    items.setGravity(Gravity.CENTER);
                    items.setTypeface(font);

                    buyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            purchase(product);
                        }
                    });
                }
            }
        });
    }
}
