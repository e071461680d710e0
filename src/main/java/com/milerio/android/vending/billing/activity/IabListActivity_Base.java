/*
 * Holds the parts common to the product-list screens: an IabListController that keeps the billing
 * state, the list adapter, the loader that fills it, and the broadcast receiver for billing
 * events. onCreate creates and attaches the controller, restores it from a saved bundle, and then
 * runs initAll, which lets the subclass find its views and draw them. Products are loaded on each
 * resume, and loader results replace the adapter contents. Billing events and errors update the
 * controller before the views are redrawn through the subclass's updateViews. The receiver is
 * registered from onStart to onStop.
 */
package com.milerio.android.vending.billing.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milerio.android.TApplication;
import com.milerio.android.vending.billing.BillingEvent2;
import com.milerio.android.vending.billing.BillingException;
import com.milerio.android.vending.billing.BillingListener;
import com.milerio.android.vending.billing.ProductRecord;
import com.milerio.android.vending.billing.ProductRecordComparator;
import com.milerio.android.vending.billing.PurchaseRecord;
import com.milerio.android.vending.billing.TIabBroadcastReceiver;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * Common functionality of the activities that show the in app billing
 * product list.
 */
public abstract class IabListActivity_Base extends Activity implements
        AdapterView.OnItemClickListener
        , LoaderManager.LoaderCallbacks
        , BillingListener {

    /**
     * Static, so it is shared by all instances; subclasses use it for their own messages.
     */
    protected static Logger logger = LoggerRegistry.getLogger("TEC-IT IabListActivity");

    private IabItemAdapter m_oItemAdapter;
    /**
     * Created in onCreate; every method that reads it assumes onCreate has run.
     */
    private IabListController m_oIabState;

    RelativeLayout m_layList;
    RelativeLayout m_layWait;
    
    TextView m_tvTitle;
    TextView m_tvDescription;
    TextView m_tvHeadLine;
    TextView m_tvEmptyList;
    TextView m_tvError;
    TextView m_tvErrorInListView;
    ListView m_listView;

    private TIabBroadcastReceiver m_oreceiver;
    Button m_btnRefresh;
    /**
     * Redraws without forcing a loader restart.
     */
    Runnable m_oUiUpdater = new Runnable() {
			@Override
			public void run() {
				updateViews(false);
			}
		};
	/**
	 * Reset to false in onResume, and the subclass sets it once the description has been shown.
	 */
	boolean m_isDescriptionShown = false;


    protected void loadProducts(boolean isForce){
        try{
            // Any BillingException is routed to onError, which also hides the wait layout.
            m_oIabState.onBillingReady(isForce);
        }catch(BillingException oBillEx){
            onError(oBillEx.getMessage());
        }
    }
   
    /**
     * An empty error string hides both error views, and any other text is shown in both.
     */
    protected void updateListView(final boolean isForce){
    		boolean mbIsEmpty = m_oIabState.generateDataList().isEmpty();
    		String sErrorMsg = m_oIabState.getError();
        logger.warn("-- updateListView: sErrorMsg=%s", sErrorMsg);
        
        m_tvEmptyList.setVisibility(mbIsEmpty ? View.VISIBLE: View.GONE);
        
        m_tvError.setText(sErrorMsg);
        m_tvError.setVisibility(sErrorMsg.isEmpty() ? View.GONE: View.VISIBLE);
        
        m_tvErrorInListView.setText(sErrorMsg);
        m_tvErrorInListView.setVisibility(sErrorMsg.isEmpty() ? View.GONE: View.VISIBLE);

        
        // Only a forced update restarts loader 0, and its result comes back through
        // onLoadFinished.
        if (isForce){
            getLoaderManager().restartLoader(0, null, this);
        }
    }
    
    protected void initAll(){
        // setupExtras runs before initViews and updateViews so the views it sets up exist for the
        // first draw. updateViews(true) then also starts the first loader run.
        setupExtras();
        initViews();
        updateViews(true);
    }

    public List getSortedProducts(){
    	List oList = m_oIabState.generateDataList();
    	// Sorts the list returned by generateDataList in place with ProductRecordComparator and
    	// returns that same list.
    	Collections.sort(oList, new ProductRecordComparator());
    	return oList;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_oIabState = new IabListController();
        // The controller is attached before restoreState and initAll, so it is linked to this
        // activity before anything reads it.
        m_oIabState.attach(this);
        // A null bundle, as on a first launch, is skipped in restoreState.
        restoreState(savedInstanceState);
        initAll();
    }

    public void onItemClick(AdapterView oParent, View view, int iPosition , long id){
        ProductRecord oRec = (ProductRecord) m_listView.getItemAtPosition(iPosition);

        // Only SKU records act on a click. A SKU without a purchase record, and every other type,
        // is ignored.
        switch (oRec.getType()){
            case SKU:
                final PurchaseRecord oPR = oRec.getPurchase();
                if (!(oPR == null)){
                    m_oIabState.purchase(oPR);
                }
                break;
        }
        
    }
        
    public void onLoadFinished(Loader loader, Object rawData){
        // The loader result is taken to be a List of products.
        setProducts((List) rawData);
    }
    
    public void onLoaderReset(Loader loader){
        if (!(m_oItemAdapter == null)){
            m_oItemAdapter.clear();
        }
    }
    

    @Override
    protected void onPause(){
        super.onPause();
    }
    
	@Override
    protected void onResume(){
		 super.onResume(); 
	     // Each resume forces a product reload and resets the description flag, so the subclass
	     // shows the description again.
	     loadProducts(true);
	     m_isDescriptionShown = false;
	}
	

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    protected void onStart(){
        super.onStart();

        logger.warn("-- onStart: m_receiver = new TIabBroadcastReceiver");
        // A new receiver is created on every start and unregistered in onStop, so registration
        // follows the started lifetime.
        m_oreceiver = new TIabBroadcastReceiver(this, this);
        logger.warn("-- onStart: m_receiver.register()");
        m_oreceiver.register();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        m_oreceiver.unregister();
        logger.warn("-- onStop: m_receiver.unregister()");
    }

    public void onEvent(BillingEvent2 oEvent){
        // Ordinal 1 ends the wait and refreshes. Ordinals 2, 6 and 7 clear the error, reload
        // without forcing and refresh. Any other ordinal is ignored here.
        switch (oEvent.ordinal()){
            case 1:
                // hide the wait layout and refresh the views
                hideError();
                m_oIabState.setShowWaitLayout(false);
                updateViews(true);
                break;
            case 2:
            case 6:
            case 7:
                // reload the products and refresh the views
                hideError();
                loadProducts(false);
                updateViews(true);
                break;
            
        }
    }

    public void onError(String sErrorMsg){
        logger.warn("-- onError: sErrorMsg=%s", sErrorMsg);
        // Only a message containing this exact text restarts billing: the billing object is shut
        // down and started again, or billing is initialized if the application returns none.
        if(!TextUtils.isEmpty(sErrorMsg) && sErrorMsg.contains("-1012:Google Play Service not started")){
        	logger.error("IabListActivity - error -10001:Google Play Service not started");
        	logger.error("try killing Iab and restarting it");
        	final TApplication oApp = (TApplication)getApplication();
        	oApp.getBilling().shutdown();
        	if(oApp.getBilling()!= null){
        		oApp.getBilling().startup();
        	}else{
        		oApp.initBilling();
        	}
        }
        // For every error, including the restart case, the wait layout is hidden and the message
        // is stored for display.
        m_oIabState.setShowWaitLayout(false);
        showError(sErrorMsg);
    }

    protected void showError(String sErrorMsg){
        logger.warn("-- showError: sErrorMsg=%s", sErrorMsg);
        m_oIabState.setError(sErrorMsg);
        // The views are not redrawn here. Instead, a RefreshTask is scheduled on a new
        // java.util.Timer 50 ms later, and it runs on the timer's background thread.
        new Timer().schedule(new RefreshTask(this), 50);
    }

    protected void hideError(){
        // An empty string is what updateListView treats as no error.
        m_oIabState.setError("");
        logger.warn("-- hideError: sErrorMsg=%s", "--");
    }


    protected abstract void initViews();



    protected void saveState(final Bundle outState){
        m_oIabState.saveState(outState);
    }
    
    protected void restoreState(final Bundle inState){
        if (!(inState == null)){
            m_oIabState.restoreState(inState);
        }
    }

	public void setProducts(final List producList) {
		if (m_oItemAdapter != null) {
            // Views are redrawn before the adapter contents are replaced. A null list leaves the
            // adapter empty, and without an adapter nothing happens.
            updateViews(false);
            m_oItemAdapter.clear();
            if (!(producList == null)) {
                m_oItemAdapter.addAll(producList);
            }
		}
	}
    
    protected void setProductAdapter(final IabItemAdapter oAdapter){
        m_oItemAdapter = oAdapter;
    }
    
    /**
     * Subclasses and WaitCountdownTimer use this to read and change the shared state.
     */
    protected IabListController getBillingState(){
        return m_oIabState;
    }
    
    protected void setupExtras(){}
    
    protected abstract void updateViews(final boolean isForce);

}
