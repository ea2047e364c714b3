/*
 * Shows the in-app store: a list of products from the app's store service, a restore-purchases
 * button, and a VIP banner shown while the store reports VIP status. onCreate inflates the layout,
 * initViews finds the views and wires back and restore, applyTypeface styles them, and
 * updateVipVisibility sets the banner. Store callbacks from A3NativeStoreActivity drive the rest:
 * product loads and finished purchases rebuild the list adapter through updateProductList, and
 * finished purchases or restores refresh the banner. ProductAdapter inflates a regular row for
 * consumable products and a special row for the others, and bindProductView fills that row, with
 * every buy button calling purchase for its product.
 */
package com.melsaro.v2.ui;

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

import app.util.ThreadUtils;
import app.ui.util.TextAutoSize;
import app.ui.util.TintUtils;

import com.melsaro.app3arabilib.core.AppCore;
import com.melsaro.app3arabilib.service.store.A3NativeStoreActivity;
import com.melsaro.app3arabilib.service.store.StoreProduct;
import com.melsaro.app3arabilib.views.activties.A3Activity;
import com.melsaro.app3arabilib.views.base.A3RoundedButton;
import com.melsaro.finddiffv1.R;
import com.melsaro.shared.core.AnalyticsTracker;
import com.melsaro.shared.core.FontManager;
import com.melsaro.shared.core.SoundManager;
import com.melsaro.v2.core.HintStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopActivity extends A3NativeStoreActivity {

    private ImageButton backButton;
    private A3RoundedButton restoreButton;
    private TextView titleView;
    private ListView productList;
    private ConstraintLayout vipView;
    private AppCompatTextView vipText;

    /**
     * Set at the end of initViews so a repeat call returns early.
     */
    private boolean viewsReady;

    /**
     * The restore listener calls restorePurchases directly, without the isNavigationAllowed check
     * or button sound used by the back button. productList and vipView are kept for the later
     * adapter and banner updates.
     */
    private void initViews() {
        if (viewsReady) return;

        this.titleView = findViewById(R.id.app_shop_title);

        this.backButton = findViewById(R.id.app_shop_back_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNavigationAllowed()) return;
                SoundManager.getInstance().playButtons();
                finishWithOkResult();
            }
        });

        this.productList = findViewById(R.id.app_shop_product_list);

        this.restoreButton = findViewById(R.id.app_shop_restore_btn);
        this.restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });

        this.vipView = findViewById(R.id.app_shop_vip_view);
        this.vipText = findViewById(R.id.app_shop_vip_text);

        this.viewsReady = true;
    }


    /**
     * Also called from onLanguageChanged to apply the font again after a language change; the back
     * button tint does not depend on store state, so it is set here.
     */
    private void applyTypeface() {
        Typeface typeface = AppCore.getInstance().getFonts().getTypeface(this);

        this.titleView.setTypeface(typeface);
        this.restoreButton.setTypeface(typeface);
        this.vipText.setTypeface(typeface);

        TintUtils.tintImageButton(this.backButton, getResources().getColor(R.color.app_shop_bar_controls));

    }

    @Override
    protected boolean canGoBack() {
        return true;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return true;
    }

    @Override
    public A3Activity.TransitionType getTransitionType() {
        return A3Activity.TransitionType.FADE_IN_OUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        AnalyticsTracker.getInstance().trackScreen(this, "ShopScreen");
        initViews();
        applyTypeface();
        // Sets the VIP banner from the store's current state before any purchase or restore
        // callback arrives.
        updateVipVisibility();
    }

    @Override
    protected void onLanguageChanged() {
        super.onLanguageChanged();
        // Only the fixed views are restyled here; product rows get their fonts when they are
        // bound.
        applyTypeface();
    }

    @Override
    protected void onPurchaseStarted(StoreProduct product) {
        // Adds nothing to the base class handling.
        super.onPurchaseStarted(product);
    }

    @Override
    protected void onProductsLoaded(Exception ex) {
        super.onProductsLoaded(ex);
        // The list is rebuilt whether or not ex is set; when the store has no product list,
        // createAdapter returns null and the list is left as it was.
        updateProductList();
    }

    @Override
    protected void onPurchaseFinished(final StoreProduct product, Exception ex) {
        super.onPurchaseFinished(product, ex);
        // After any purchase the list is rebuilt and the banner checked again, so a new VIP status
        // shows without reopening the screen.
        reloadProducts();
        updateVipVisibility();
    }

    @Override
    protected void onRestoreFinished(Exception ex) {
        super.onRestoreFinished(ex);
        // A restore can change the VIP status, so the banner is checked again.
        updateVipVisibility();
    }

    /**
     * Runs on the UI thread because it changes the ListView; the list only gets an adapter when
     * the store returns a product list and the ListView has been found.
     */
    protected void updateProductList() {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (createAdapter() != null && productList != null) {
                    productList.setAdapter(createAdapter());
                }
            }
        });
    }

    /**
     * The cast requires the store's getProducts to return an ArrayList; a null list gives a null
     * adapter, which callers treat as nothing to show.
     */
    protected ArrayAdapter<StoreProduct> createAdapter() {
        ArrayList<StoreProduct> gProducts = (ArrayList<StoreProduct>)AppCore.getInstance().getStore().getProducts();
        if (gProducts == null) return null;

        ArrayAdapter<StoreProduct> adapter = new ShopActivity.ProductAdapter(this , gProducts);
        return adapter;
    }

    protected LayoutInflater createInflater() {
        // Used by ProductAdapter to inflate a fresh row for each position.
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected void reloadProducts() {
        // Reloading is the same as rebuilding the adapter from the store's current product list.
        updateProductList();
    }

    /**
     * Reads the product list again from HintStore.getStore() and picks the entry at position, so
     * its order must match the adapter's list; a position past its end returns and leaves the row
     * unfilled. Every view lookup is used without a null check, so both row layouts must contain
     * all seven ids.
     */
    protected void bindProductView(final int position, final View view) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                final List<StoreProduct> gProducts = HintStore.getStore().getProducts();
                if (position >= gProducts.size()) return;

                final StoreProduct product = gProducts.get(position);
                Typeface font = FontManager.getInstance().getTypeface(view.getContext());
                Typeface numberFont = FontManager.getInstance().getNumberFont(view.getContext());

                AppCompatTextView specialNote = view.findViewById(R.id.app_shop_product_note);
                A3RoundedButton specialBg = view.findViewById(R.id.app_shop_product_bg);
                TextView specialPrice = view.findViewById(R.id.app_shop_product_price);
                AppCompatTextView specialLabel = view.findViewById(R.id.app_shop_product_hint_lbl);
                ImageView specialIcon = view.findViewById(R.id.app_shop_product_hint_icon);
                Button specialNote2 = view.findViewById(R.id.app_shop_discount);
                Button specialPurchaseButton = view.findViewById(R.id.app_shop_product_btn);

                // The note is hidden unless a special product shows it below
                specialNote.setVisibility(View.GONE);

                // Consumable rows use the plain colours and the number font for both price and
                // item count.
                if (product.isConsumable()) {
                    specialBg.setColors(getResources().getColor(R.color.app_shop_product_bg), getResources().getColor(R.color.app_shop_product_stroke));

                    // Price
                    specialPrice.setText(String.format("%s", product.getPrice()));
                    specialPrice.setTextColor(getResources().getColor(R.color.app_shop_product_price));
                    specialPrice.setTypeface(numberFont);

                    // Count items
                    int quantity = product.getItemCount("Hints");
                    specialLabel.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.app_shop_item_count), quantity));
                    TextAutoSize.setAutoSizeFromText(specialLabel);
                    specialLabel.setTextColor(getResources().getColor(R.color.app_shop_product_items));
                    specialLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    // Consumable labels are left-aligned and vertically centred, while special
                    // products are centred below.
                    specialLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    specialLabel.setTypeface(numberFont);

                    // Icon
                    specialIcon.clearColorFilter();

                    // Dynamic drawing based on product SKU
                    specialNote2.setVisibility(View.VISIBLE);
                    specialNote2.setTypeface(font);
                    if (product.getSku().equals("com.melsaro.finddiffv1.product1"))
                        specialNote2.setVisibility(View.INVISIBLE);
                    if (product.getSku().equals("com.melsaro.finddiffv1.product2")) {
                        specialNote2.setText(view.getResources().getString(R.string.app_shop_pupular_product));
                        specialNote2.setVisibility(View.VISIBLE);
                    }
                    if (product.getSku().equals("com.melsaro.finddiffv1.product3")) {
                        specialNote2.setText("+50%");
                        specialNote2.setVisibility(View.VISIBLE);
                    }

                    // Buy button
                    specialPurchaseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchase(product);
                        }
                    });
                } else {
                    // Non-consumables are matched against the store's remove-ads and
                    // unlimited-pass SKUs; a non-consumable matching neither gets only the shared
                    // label settings and buy button below.
                    if (product.getSku().equals(AppCore.getInstance().getStore().getRemoveAdsSku())) {
                        // Note
                        specialNote.setVisibility(View.VISIBLE);
                        // The size is set to 14sp before the auto-size call on the same view.
                        specialNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        specialNote.setText(getResources().getString(R.string.app_shop_remove_ads_note));
                        TextAutoSize.setAutoSizeFromText(specialNote);
                        specialNote.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_note));
                        specialNote.setTypeface(font);

                        // Background
                        specialBg.setColors(getResources().getColor(R.color.app_shop_product_removeads_bg), getResources().getColor(R.color.app_shop_product_removeads_stroke));

                        // Price
                        specialPrice.setText(String.format("%s", product.getPrice()));
                        specialPrice.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_price));
                        specialPrice.setTypeface(numberFont);

                        // Label
                        specialLabel.setText(getResources().getString(R.string.app_shop_remove_ads));
                        TextAutoSize.setAutoSizeFromText(specialLabel);
                        specialLabel.setTextColor(getResources().getColor(R.color.app_shop_product_removeads_items));

                        // Icon
                        if (AppCore.getLanguageManager().isArabic())
                            specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_noads));
                        else
                            specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_noads_en));
                        TintUtils.tintImageView(specialIcon, getResources().getColor(R.color.app_shop_product_removeads_icon));

                        // Note2
                        specialNote2.setVisibility(View.INVISIBLE);
                    } else if (product.getSku().equals(AppCore.getInstance().getStore().getUnlimitedPassSku())) {
                        // Note
                        specialNote.setVisibility(View.VISIBLE);
                        specialNote.setText(getResources().getString(R.string.app_shop_unlimited_pass_note));
                        TextAutoSize.setAutoSizeFromText(specialNote);
                        specialNote.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_note));
                        specialNote.setTypeface(font);

                        // Background
                        specialBg.setColors(getResources().getColor(R.color.app_shop_product_unlimitedpass_bg), getResources().getColor(R.color.app_shop_product_unlimitedpass_stroke));

                        // Price
                        specialPrice.setText(String.format("%s", product.getPrice()));
                        specialPrice.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_price));
                        specialPrice.setTypeface(numberFont);

                        // Label
                        specialLabel.setText(getResources().getString(R.string.app_shop_unlimited_pass));
                        TextAutoSize.setAutoSizeFromText(specialLabel);
                        specialLabel.setTextColor(getResources().getColor(R.color.app_shop_product_unlimitedpass_items));

                        // Icon
                        specialIcon.setImageDrawable(getResources().getDrawable(R.drawable.app_vip));
                        // The VIP icon is drawn with its own colours, with no tint.
                        specialIcon.clearColorFilter();

                        // Note2
                        specialNote2.setText(view.getResources().getString(R.string.app_shop_best_product));
                        specialNote2.setVisibility(View.VISIBLE);
                        specialNote2.setTypeface(font);
                    }

                    // Label
                    specialLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                    specialLabel.setGravity(Gravity.CENTER);
                    specialLabel.setTypeface(font);

                    // Buy button
                    specialPurchaseButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchase(product);
                        }
                    });

                }
            }
        });

    }

    /**
     * Runs on the UI thread because it changes vipView, which initViews must have found; GONE
     * removes the banner's space when the store reports no VIP status.
     */
    protected void updateVipVisibility() {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                if (AppCore.getInstance().getStore().isVip())
                    vipView.setVisibility(View.VISIBLE);
                else
                    vipView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Passes 0 as the layout resource because getView inflates its own rows.
     */
    public class ProductAdapter extends ArrayAdapter<StoreProduct> {

        public ProductAdapter(Context context, ArrayList<StoreProduct> products) {
            super(context, 0, products);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final StoreProduct product = getItem(position);
            // Consumable products use the regular layout, the others the special one
            if (product.isConsumable()) {
                convertView = createInflater().inflate(R.layout.view_shop_product, parent, false);
            } else {
                convertView = createInflater().inflate(R.layout.view_special_shop_product, parent, false);
            }

            bindProductView(position, convertView);
            // Return the completed view to render on screen
            return convertView;
        }
    }




}
