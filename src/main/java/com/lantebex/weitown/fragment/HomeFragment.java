/*
 * Drives the home screen: a rotating banner whose first slide is the weather and the rest are
 * bulletins for the current community, a four-column menu grid, and a swipeable list of member
 * cards with favourite and delete actions. prepareView (run from onCreateView) builds every view
 * and adapter, so it must run before prepareData. prepareData first fills the screen from
 * SharedPreferences caches, then optionally starts a network-only location request and network
 * calls; their callbacks mostly write to the cache and re-read it through the same getcache
 * methods. The lists datas, gridResps and autoscrollDatas are the adapters' own backing lists, so
 * they are changed in place and then the adapter is notified. currentCommunity supplies the
 * ownerid used for weather, bulletins, search and card URLs, falling back to an empty string.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lantebex.app.adapter.AutoScrollViewPagerAdapter;
import com.lantebex.app.adapter.GridAdapter;
import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CardListResp;
import com.lantebex.app.entity.CardStoreBizCardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.CommunityAllResp;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.WeatherResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SortUtilHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.AdweatherService;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.BtnOnClickListener;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.autoscrollviewpager.AutoScrollViewPager;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.weitown.ui.SlideListView;
import com.lantebex.zhb.activity.CardNewDetailsActivity;
import com.lantebex.zhb.activity.HomeSearchCommunityActivity;
import com.lantebex.zhb.activity.MainActivity;
import com.lantebex.zhb.activity.NotCardDetailsActivity;
import com.lantebex.zhb.activity.QrBusinessCardActivity;
import com.lantebex.zhb.activity.R;
import com.lantebex.zhb.activity.SearchCardActivity;
import com.lantebex.zhb.activity.SettingPolicyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片盒fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AMapLocationListener {

    private static final String TAG = "HomeFragment";
    private GridAdapter gridAdapter;
    /**
     * Banner items shared by reference with autoScrollViewPagerAdapter: slot 0 holds weatherResp
     * (which may be null) and the remaining slots hold bulletins, so rebuilding means clearing and
     * refilling this same list.
     */
    private ArrayList<Object> autoscrollDatas = new ArrayList<Object>();
    private AutoScrollViewPagerAdapter autoScrollViewPagerAdapter;
    /**
     * Bulletins last loaded from the cache for the current community; getWeatherResp reuses them
     * when it rebuilds the banner after new weather arrives.
     */
    private ArrayList<AllNewBulletin> allNewBulletins = new ArrayList<AllNewBulletin>();


    /**
     * One indicator per banner item, recreated by initDot; it starts empty so onPageSelected loops
     * zero times before the first rebuild.
     */
    private ImageView[] dots = new ImageView[0];

    private LinearLayout viewGroup;

    private HomeCardListAdapter adapter;

    /**
     * Backing list of HomeCardListAdapter; positions passed back by the adapter and list callbacks
     * index into it, so every add, remove or reorder is followed by a notify and a height
     * re-measure.
     */
    private ArrayList<CardStoreResp> datas = new ArrayList<CardStoreResp>();
    /**
     * Menu entries for the grid, padded with blank MenuItemEntity objects so the count is a
     * multiple of four.
     */
    private ArrayList<MenuItemEntity> gridResps = new ArrayList<MenuItemEntity>();

    /**
     * Logged-in account read from preferences; its cid is the key for the cached card list,
     * community data and recommendation timestamps.
     */
    private Account account;

    private int screenWidth;

    /**
     * Source of per-card badge totals, used for the pushcount values that drive card sorting.
     */
    private BadgeHelper badgeHelper;

    // 当前点击的卡片
    private CardStoreResp cardStoreResp;
    /**
     * Created lazily by each method that needs it, so any of them can run first.
     */
    private HomeService homeService;

    private TextView txt_communityName;

    private SlideListView mSlideListView2;

    // 首页幻灯片
    private AutoScrollViewPager autoScrollViewPager;

    private GridView grid_group;

    private Button btn_search;

    private TextView tv_mycard_title, tv_search;

    private ImageView iv_icon_wetown;
    private LinearLayout li_no_card;
    private RelativeLayout rl_community;

    /**
     * Non-null only between getLocation and stopLocation; stopLocation destroys the proxy and
     * clears this field.
     */
    private LocationManagerProxy mAMapLocationManager;

    /**
     * Both coordinates stay 0.0 until a fix arrives, and the pair 0.0/0.0 is read as "no location
     * yet" by getCacheCurrentCommuity and onLocationChanged.
     */
    private double lat;// 纬度
    private double lng;// 经度

    /**
     * Chosen community; its bid is sent as ownerid everywhere, with an empty string used while
     * this is null.
     */
    private CommunityAllResp currentCommunity;
    private AdweatherService adweatherService;
    private AdCustomService adCustomService;
    private CardService cardService;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on each of the four
     * values.
     */
    private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
    private static final int INTENT_ACTION_OPEN_NOTCARDDETAIL = 2;
    private static final int INTENT_ACTION_OPEN_MALL = 3;
    private static final int INTENT_CHOOSE_COMMUNITY = 4;

    private WeatherResp weatherResp;

    /**
     * Set when a nearby-community lookup was needed before any location fix existed;
     * onLocationChanged clears it and performs that lookup once.
     */
    private boolean isCommunity = false;

    /**
     * Raised when the banner adapter reports opening an outside web view; only the public setter
     * lowers it again.
     */
    private boolean isJumpOutOfAppSharing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 定位监听
     */
    private void getLocation() {
        // Location is requested with this fragment as listener; results arrive in
        // onLocationChanged(AMapLocation), which stops the updates after the first non-null fix.
        mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
        // 纯网络定位
        mAMapLocationManager.setGpsEnable(false);
        mAMapLocationManager.requestLocationData("lbs", -1L, 10.0F, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapters are built here, so prepareData, which fills them, is only usable
        // after this has run.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        prepareView(view);
        return view;
    }

    /**
     * 生成界面
     *
     * @param view
     */
    private void prepareView(View view) {
        // These four clickable views, plus tv_search below, all route to the switch in onClick.
        iv_icon_wetown = (ImageView) view.findViewById(R.id.iv_icon_wetown);
        iv_icon_wetown.setOnClickListener(this);
        btn_search = (Button) view.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        txt_communityName = (TextView) view.findViewById(R.id.txt_communityName);
        txt_communityName.setOnClickListener(this);
        rl_community = (RelativeLayout)view.findViewById(R.id.rl_community);
        rl_community.setOnClickListener(this);

        tv_mycard_title = (TextView) view.findViewById(R.id.tv_mycard_title);

        li_no_card = (LinearLayout) view.findViewById(R.id.li_no_card);
        // The empty-state block stays hidden until the network list is empty and no cached
        // recommendations exist.
        li_no_card.setVisibility(View.GONE);

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        // 徽标对象
        badgeHelper = BadgeHelper.getBadgeHelper();

        // Screen width in pixels, passed to GridAdapter for the menu grid.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        // 幻灯片
        autoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        // The adapter receives autoscrollDatas itself, so later clear/add calls on the field
        // change what the pager shows once notified.
        autoScrollViewPagerAdapter = new AutoScrollViewPagerAdapter(getActivity(), autoscrollDatas);
        autoScrollViewPagerAdapter.setOutWebviewListener(new BtnOnClickListener<String>() {

            @Override
            public void onClick(String data) {
                // Only records the jump; callers outside read it through isJumpOutOfAppSharing.
                isJumpOutOfAppSharing = true;
            }
        });
        autoScrollViewPager.setAdapter(autoScrollViewPagerAdapter);
        autoScrollViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Highlights the dot at getCurrentItem() modulo the dot count; the size==0
                // substitution avoids a division by zero. Example: 3 dots and current item 7 give
                // 7 % 3 = 1, so dot 1 gets dotn and dots 0 and 2 get dotc.
                int size = dots.length;
                for (int i = 0; i < size; i++) {
                    if (i == (autoScrollViewPager.getCurrentItem() % (size == 0 ? 1 : size)))
                        dots[i].setBackgroundResource(R.drawable.dotn);
                    else
                        dots[i].setBackgroundResource(R.drawable.dotc);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Interval in milliseconds between automatic page changes.
        autoScrollViewPager.setInterval(5000); // 设置滚动时间间隔
        autoScrollViewPager.startAutoScroll(); // 自动滚动
        autoScrollViewPager.setCurrentItem(0);

        autoScrollViewPager.setStopScrollWhenTouch(true); // 触摸时停止滚动，离开时滚动
        autoScrollViewPager.setCycle(true); // 是否可循环滑动操作
        autoScrollViewPager.setSlideBorderMode(1); // 滑动边界模式
        autoScrollViewPager.setBorderAnimation(false); // 是否开启边界滑动动画
        // Starting factor only; getcacheBulltin and getWeatherResp replace it with the slide count
        // minus one.
        autoScrollViewPager.setScrollDurationFactor(4);

        autoScrollViewPager.setOffscreenPageLimit(4);

		/* 首页menu模块 */
        gridAdapter = new GridAdapter(getActivity(), gridResps, screenWidth);
        // Menu items of action type 3 deliver a JSON string whose "bid" names the merchant; a
        // parse failure is only printed and nothing opens.
        gridAdapter.setActionType3Listener(new BtnOnClickListener<String>() {
            @Override
            public void onClick(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    String bid = json.getString("bid");
                    getBizCard(bid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        grid_group = (GridView) view.findViewById(R.id.grid_group);
        grid_group.setAdapter(gridAdapter);
		/* 列表 menu模块 */
        mSlideListView2 = (SlideListView) view.findViewById(R.id.slideListView2);
        // Right slide mode lets a row reveal its favourite and delete icons; getWebCardList and
        // recommendCard switch it to forbidden when the list shows recommendations.
        mSlideListView2.initSlideMode(SlideListView.MOD_RIGHT);
        adapter = new HomeCardListAdapter(getActivity(), datas);
        adapter.setFavOrDelOnClick(new FavOrDelBtnOnClickListener() {

            @Override
            public void favIconOnClick(int position) {
                // An isfav of "0" means not yet a favourite and leads to addToFav; any other value
                // leads to removeFromFav. The row is slid back either way.
                if ("0".equalsIgnoreCase(datas.get(position).getIsfav()))
                    addToFav(datas.get(position), position);
                else
                    removeFromFav(datas.get(position), position);
                mSlideListView2.slideBack();
            }

            @Override
            public void delIconOnClick(int position) {
                // Deletion goes through a confirmation dialog first; delCard runs only from its OK
                // button.
                deleteAlertDialog(datas.get(position), position);
                mSlideListView2.slideBack();
            }
        });
        mSlideListView2.setAdapter(adapter);
        mSlideListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skipIntent chooses the target screen from the card's count and type at this
                // position.
                skipIntent(position);
            }
        });

        // 幻灯片
        viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);
    }

    /**
     * 创建底部的小点
     */
    private void initDot() {

        // Rebuilds the indicator row from scratch with one dot per banner item, highlighting the
        // pager's current item modulo the count. Example: 4 items with current item 0 give dot 0
        // dotn and dots 1 to 3 dotc.
        viewGroup.removeAllViews();
        // 循环取得小点图片
        int dots_lenth = autoscrollDatas.size();
        dots = new ImageView[dots_lenth];
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the gaps are 4 px horizontally and 3 px vertically
        // regardless of screen density.
        layoutParams.setMargins(4, 3, 4, 3);
        for (int i = 0; i < dots_lenth; i++) {
            ImageView imgeView = new ImageView(getActivity());
            imgeView.setLayoutParams(layoutParams);
            int size = autoscrollDatas.size();
            int currentItem = autoScrollViewPager.getCurrentItem();
            // Guards the modulo below; with an empty list the loop body never runs, so this only
            // matters defensively.
            if (size == 0) {
                size = 1;
            }
            if (i == (currentItem % size)) {
                imgeView.setBackgroundResource(R.drawable.dotn);
            } else {
                imgeView.setBackgroundResource(R.drawable.dotc);
            }

            dots[i] = imgeView;
            viewGroup.addView(dots[i]);
        }
    }

    /**
     * 初始化调用
     */
    public void prepareData(boolean netFlag) {
        // Does nothing without an attached activity or a stored account. Cached data is shown
        // first; with netFlag true the network calls below then refresh it. With netFlag false
        // only the cache is used, and getCacheCurrentCommuity(false) applies a stored community
        // without choosing a new one.
        if (getActivity() != null) {

            account = SharePreferenceHelper.GetAccount(getActivity());
            if (account != null) {
                getcacheHomeModule();
                getCacheCardList();
                getCacheCurrentCommuity(false);
                if(netFlag){
                    // Location is requested before the community list, because that list's
                    // callback may need lat/lng; if no fix has arrived by then, isCommunity defers
                    // the nearby lookup to onLocationChanged.
                    getLocation();
                    getHomeModule();
                    getWebCardList();
                    getAuthorizationCommunityList();
                }
            }
        }
    }

    /**
     * 从缓存获取名片列表
     */
    private void getCacheCardList() {
        // A non-empty cache goes through adapterNotifyDataSetChanged so badges, sorting and
        // pinning are applied; an empty cache just refreshes the adapter and collapses the list
        // height to 0.
        if (account != null) {
            datas.clear();
            List<CardStoreResp> results = SharePreferenceHelper.GetCardListResp(getActivity(), account.getCid());
            if (results != null && results.size() > 0) {
                datas.addAll(results);
                adapterNotifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(mSlideListView2);
            }
        }
    }

    /**
     * 从手机缓存中获取当前社区信息
     */
    private void getCacheCurrentCommuity(boolean flag) {

        // With flag true, called after the community list is downloaded, it picks a community: the
        // stored current one, otherwise the first open-door community (saved as current),
        // otherwise the nearest one by location. With flag false it only applies the stored one
        // using cached bulletins and weather, with no network calls.
        if(account == null){
            account = SharePreferenceHelper.GetAccount(getActivity());
        }

        CommunityAllResp resp = SharePreferenceHelper.getCurrentCommunityResp(getActivity(), account.getCid());

        if (flag) {

            if (resp != null) {
                currentCommunity = resp;
                gridAdapter.setCurrentCommunity(currentCommunity);
                txt_communityName.setText(currentCommunity.getName());
                // 根据社区信息获取天气
                getWeatherByCommunity();
                // 根据社区信息 获取最新公告
                getAllBulltin();
            } else {
                List<CommunityAllResp> data = SharePreferenceHelper.getOpendoorCommunityList(getActivity(), account.getCid());
                if(data != null && data.size() > 0){
                    currentCommunity = data.get(0);
                    SharePreferenceHelper.saveCurrentCommunityResp(getActivity(),currentCommunity, account.getCid());
                    gridAdapter.setCurrentCommunity(currentCommunity);
                    txt_communityName.setText(currentCommunity.getName());
                    // 根据社区信息获取天气
                    getWeatherByCommunity();
                    // 根据社区信息 获取最新公告
                    getAllBulltin();
                }else{//获取附近的社区
                    // 0.0/0.0 means no fix yet, so the lookup waits for onLocationChanged via
                    // isCommunity.
                    if (lat == 0.0 && lng == 0.0) {
                        isCommunity = true;
                    } else {
                        getNearbyCommunity();
                    }
                }
            }

        } else {
            if (resp != null) {
                currentCommunity = resp;
                gridAdapter.setCurrentCommunity(currentCommunity);
                txt_communityName.setText(currentCommunity.getName());
                // The bulletin rebuild runs first so allNewBulletins is filled; getWeatherResp
                // then rebuilds the banner with fresh weather in slot 0 followed by those
                // bulletins.
                getcacheBulltin();
                getWeatherResp();
            }
        }


    }

    /**
     * 刷新当前社区信息
     */
    public void refreshCurrentCommuity(String communityid) {
        // Looks up the community by id and takes the first match; it saves it as current, sets
        // MainActivity.isHomeCurrentCommunityChange, updates the grid and title, then fetches
        // weather and bulletins. An empty result or a failure leaves everything unchanged.
        if(homeService == null){
            homeService = new HomeService(getActivity());
        }
        homeService.getSearchCommunityList(communityid, new GetOneRecordListener<List<CommunityAllResp>>() {

            @Override
            public void onFinish(List<CommunityAllResp> data) {
                if (data != null && data.size() > 0) {
                    currentCommunity = data.get(0);
                    SharePreferenceHelper.saveCurrentCommunityResp(getActivity(), currentCommunity, account.getCid());
                    MainActivity.isHomeCurrentCommunityChange = true;
                    gridAdapter.setCurrentCommunity(currentCommunity);
                    txt_communityName.setText(currentCommunity.getName());
                    // 根据社区信息获取天气
                    getWeatherByCommunity();
                    // 根据社区信息 获取最新公告
                    getAllBulltin();
                }
            }

            @Override
            public void onFailed(String Message) {
            }
        });
    }


    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候显示不全的问题；
     * <p>
     * 该方法需要在ListView加入适配器后调用！才能得到正确的高度
     *
     * @param absListView
     */
    private void setAbsListViewHeightBasedOnChildren(AbsListView absListView) {

        // 获取ListView对应的Adapter
        ListAdapter listAdapter = absListView.getAdapter();
        // Measures only the first item and assumes every item has its height. List: (h + 2) * n +
        // n, e.g. h = 100 and n = 3 give 102 * 3 + 3 = 309. Grid: rows = ((n - 1) / 4) + 1, i.e.
        // ceil(n / 4) for four columns, e.g. n = 8 gives 2 rows and n = 9 gives 3. An empty or
        // absent adapter sets the height to 0, and other AbsListView types also get 0.
        if (listAdapter != null && listAdapter.getCount() >0) {
            int totalHeight = 0;
            int size = listAdapter.getCount();
            View listItem = listAdapter.getView(0, null, absListView);
            // Passing 0 for both specs is an UNSPECIFIED measure spec with size 0, so the item
            // reports its natural size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            if(absListView instanceof ListView){
                totalHeight = (listItem.getMeasuredHeight() + 2) * size + size;
            }else if(absListView instanceof GridView){
                int column = ((size - 1) / 4) + 1;
                totalHeight = listItem.getMeasuredHeight()*column;
            }
            ViewGroup.LayoutParams params = absListView.getLayoutParams();
            params.height = totalHeight;
            // 设置listView item 布局参数，设置总高度
            absListView.setLayoutParams(params);
        }else{
            ViewGroup.LayoutParams params = absListView.getLayoutParams();
            params.height = 0;
            absListView.setLayoutParams(params);
        }
    }

    /**
     * Reads the cached menu and pads it to whole rows; e.g. 6 items give 6 % 4 = 2, so 4 - 2 = 2
     * blanks are added for 8 cells. If nothing is cached, the list stays empty and the grid height
     * is not recalculated.
     */
    private void getcacheHomeModule() {
        gridResps.clear();
        List<MenuItemEntity> menuItemEntities = SharePreferenceHelper.getHomeModule(getActivity());
        if (menuItemEntities != null) {
            gridResps.addAll(menuItemEntities);
            // 补齐空项，使每行4个
            if(gridResps.size() % 4 != 0){
                int index = 4- gridResps.size() % 4;
                for(int i=0;i< index;i++){
                    MenuItemEntity menuItemEntity = new MenuItemEntity();
                    gridResps.add(menuItemEntity);
                }
            }
            gridAdapter.notifyDataSetChanged();
            setAbsListViewHeightBasedOnChildren(grid_group);
        }
    }

    /**
     * Rebuilds the banner from weatherResp plus bulletins cached under the current community's bid
     * (or the empty key). The scroll duration factor is the slide count minus one, with a minimum
     * of 1: weather plus 3 bulletins gives 4 slides and factor 3, and weather alone gives 1. The
     * adapter is set on the pager again before notifying, and the dots are rebuilt to match the
     * new count.
     */
    private void getcacheBulltin() {
        if (account != null) {
            allNewBulletins.clear();
            autoscrollDatas.clear();
            autoscrollDatas.add(weatherResp);
            String ownerid = "";
            if(currentCommunity != null){
                ownerid = currentCommunity.getBid();
            }
            List<AllNewBulletin> bulletinDatas = SharePreferenceHelper.GetAllBulltin(getActivity(), ownerid);
            if (bulletinDatas != null && bulletinDatas.size() > 0) {
                allNewBulletins.addAll(bulletinDatas);
                autoscrollDatas.addAll(allNewBulletins);

            }
            // 滑动时间定位为幻灯片数量
            int size = autoscrollDatas.size();
            if (size > 1) {
                size = size - 1;
            } else {
                size = 1;
            }
            autoScrollViewPager.setScrollDurationFactor(size);

            autoScrollViewPager.setAdapter(autoScrollViewPagerAdapter);
            autoScrollViewPagerAdapter.notifyDataSetChanged();
            initDot();

        }
    }

    /**
     * Reloads weather from preferences. If none is stored, the banner is left exactly as it was;
     * otherwise it is rebuilt as weather followed by allNewBulletins from the last
     * getcacheBulltin, with the same duration-factor rule.
     */
    private void getWeatherResp() {
        weatherResp = SharePreferenceHelper.GetWeatherResp(getActivity());
        if (weatherResp != null) {
            autoscrollDatas.clear();
            autoscrollDatas.add(weatherResp);
            autoscrollDatas.addAll(allNewBulletins);
            // 滑动时间定位为幻灯片数量
            int size = autoscrollDatas.size();
            if (size > 1) {
                size = size - 1;
            } else {
                size = 1;
            }
            autoScrollViewPager.setScrollDurationFactor(size);

            autoScrollViewPagerAdapter.notifyDataSetChanged();
            autoScrollViewPager.setAdapter(autoScrollViewPagerAdapter);
            initDot();
        }
    }


    /**
     * 根据社区id获取天气
     */
    private void getWeatherByCommunity() {
        // Without a community the request is sent with an empty ownerid.
        String ownerid = "";
        if(currentCommunity != null){
            ownerid = currentCommunity.getBid();
        }
        if(adweatherService == null){
            adweatherService = new AdweatherService(getActivity());
        }
        // The callback ignores the delivered object and re-reads stored weather through
        // getWeatherResp; failures are only logged.
        adweatherService.getWeatherByCommunity(ownerid, new GetOneRecordListener<WeatherResp>() {

            @Override
            public void onFinish(WeatherResp data) {
                getWeatherResp();
            }

            @Override
            public void onFailed(String Message) {
                Log.e(TAG, Message);
            }
        });
    }

    /**
     * 根据商户id获取名片并跳转
     */
    private void getBizCard(String bid) {
        // Fetches the card for merchant bid and routes like skipIntent. cardnum > 0 and cardtype
        // "1" opens SettingPolicyActivity with a URL from StringUtils.replaceParams. Any other
        // type with cardnum > 0 opens CardNewDetailsActivity for a result. Otherwise
        // NotCardDetailsActivity opens with the whole response. Unlike skipIntent, this path does
        // not count clicks and starts the type "1" page without a result. A null response or null
        // cardnum opens nothing, and failures are shown as a toast.
        if (account == null) {
            account = SharePreferenceHelper.GetAccount(getActivity());
        }
        String cid = account.getCid();

        if (cardService == null) {
            cardService = new CardService(getActivity());
        }
        cardService.getBizCard(bid, cid, new GetOneRecordListener<CardStoreResp>() {

            @Override
            public void onFinish(CardStoreResp data) {
                if (data != null && data.getCardnum() != null) {
                    int cardnum = Integer.valueOf(data.getCardnum());
                    Intent intent = new Intent();
                    String cardid = data.getBizcard().getCardid();
                    if (cardnum > 0) {
                        if ("1".equals(data.getCardtype())) {
                            String ownerid = "";
                            if(currentCommunity != null){
                                ownerid = currentCommunity.getBid();
                            }

                            String url = StringUtils.replaceParams(getActivity(), data.getExtra(), ownerid,data.getBid());
                            String cardname = data.getBizcard().getCardname();

                            Intent policeIntent = new Intent(getActivity(), SettingPolicyActivity.class);
                            policeIntent.putExtra("addr", url);
                            policeIntent.putExtra("title", cardname);
                            policeIntent.putExtra("isloading", 0);
                            startActivity(policeIntent);
                        } else {
                            String ownerid = "";
                            if(currentCommunity != null){
                                ownerid = currentCommunity.getBid();
                            }
                            intent.setClass(getActivity(), CardNewDetailsActivity.class);
                            intent.putExtra("cardtype", data.getCardtype());
                            intent.putExtra("extra", data.getExtra());
                            intent.putExtra("cardid", cardid);
                            intent.putExtra("ownerid", ownerid);
                            startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
                        }
                    } else {
                        intent.setClass(getActivity(), NotCardDetailsActivity.class);
                        intent.putExtra("CardStoreResp", data);
                        intent.putExtra("CardType", "CardStore");
                        startActivityForResult(intent, INTENT_ACTION_OPEN_NOTCARDDETAIL);
                    }
                }
            }

            @Override
            public void onFailed(String Message) {
                ToastHelper.showMsg(getActivity(), Message, false);
            }
        });
    }

    /**
     * 从网络中获取名片列表
     */
    public void getWebCardList() {
        // A non-empty result is converted, badged, sorted and cached, and the list returns to its
        // swipeable card mode. An empty result caches the now-empty list and switches to
        // recommended merchants from the cache, showing the empty-state block if there are none
        // either.
        if(cardService == null){
            cardService = new CardService(getActivity());
        }
        cardService.getCardList(new GetOneRecordListener<List<CardListResp>>() {

            @Override
            public void onFinish(List<CardListResp> results) {
                hideLoading();
                datas.clear();
                if (results != null && results.size() > 0) {
                    li_no_card.setVisibility(View.GONE);
                    tv_mycard_title.setText("我的会员卡");
                    adapter.setIsnullCard(false);
                    mSlideListView2.initSlideMode(SlideListView.MOD_RIGHT);

                    List<CardStoreResp> cardStoreResps = changeCardType(results);
                    datas.addAll(cardStoreResps);
                    adapterNotifyDataSetChanged();
                    if (account != null) {
                        SharePreferenceHelper.saveCardListResp(getActivity(), datas, account.getCid());
                    }
                } else {
                    // datas was cleared above and nothing was added, so this stores an empty card
                    // list for the account.
                    if (account != null) {
                        SharePreferenceHelper.saveCardListResp(getActivity(), datas, account.getCid());
                    }

                    tv_mycard_title.setText("推荐商户");
                    adapter.setIsnullCard(true);
                    mSlideListView2.initSlideMode(SlideListView.MOD_FORBID);

                    List<CardStoreResp> list = SharePreferenceHelper.getRecommendCard(getActivity(), account.getCid());
                    if(list != null && list.size() > 0){
                        datas.addAll(list);
                        li_no_card.setVisibility(View.GONE);
                    }else{
                        li_no_card.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    setAbsListViewHeightBasedOnChildren(mSlideListView2);

                    // 推荐商户每天最多从网络刷新一次
                    long beginTime = DateUtils.getCurrentDate();
                    long lastsyntime = SharePreferenceHelper.getLongValue(getActivity(), "WEITOWN_RECOMMENDCARD_TIME" + account.getCid());
                    if (beginTime - lastsyntime >= 24 * 60 * 60 * 1000) {
                        recommendCard();
                    }
                }
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
            }
        });
    }

    /**
     * 获取直达区城市中的商户
     *
     * @return
     */
    private String getWifiShop() {
        // The key is "wifi_bid" followed by the account cid, or "-1" without an account;
        // adapterNotifyDataSetChanged pins the card whose bid equals this value.
        Account user = SharePreferenceHelper.GetAccount(getActivity());
        String cid = "-1";
        if (user != null) {
            cid = user.getCid();
        }
        return SharePreferenceHelper.getStringValue(getActivity(), "wifi_bid" + cid);
    }

    /**
     * 推荐商户 从网络获取
     */
    private void recommendCard() {
        if(homeService == null){
            homeService = new HomeService(getActivity());
        }
        // The callback replaces datas with the recommendations and keeps slide mode forbidden. The
        // sync time is stored only for a non-empty result, so an empty answer is retried on the
        // next empty card list. The list is cached even when empty, and failures are only logged.
        homeService.recommendCard("0", "5", new GetListListener<CardStoreResp>() {

            @Override
            public void onFinish(List<CardStoreResp> data, String lastTime, String lastID) {
                adapter.setIsnullCard(true);
                mSlideListView2.initSlideMode(SlideListView.MOD_FORBID);

                datas.clear();
                if (data != null && data.size() > 0) {
                    li_no_card.setVisibility(View.GONE);
                    datas.addAll(data);
                    SharePreferenceHelper.setLongValue(getActivity(), "WEITOWN_RECOMMENDCARD_TIME"
                            + account.getCid(), DateUtils.getCurrentDate());
                }else{
                    li_no_card.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(mSlideListView2);
                SharePreferenceHelper.saveRecommendCard(getActivity(), datas, account.getCid());
            }

            @Override
            public void onFailed(String Message) {
                Log.e(TAG, Message);
            }
        });
    }

    /**
     * 获得可自助开门的社区信息表 从网络获取
     */
    public void getAuthorizationCommunityList() {
        // Caches the open-door community list under the account cid and then runs
        // getCacheCurrentCommuity(true) to choose the current community against the fresh list.
        if(homeService == null){
            homeService = new HomeService(getActivity());
        }
        homeService.getAuthorizationCommunityList(new GetOneRecordListener<List<CommunityAllResp>>() {

            @Override
            public void onFinish(List<CommunityAllResp> data) {
                if(account == null){
                    account = SharePreferenceHelper.GetAccount(getActivity());
                }
                SharePreferenceHelper.saveOpendoorCommunityList(getActivity(), data, account.getCid());
                // 更新最近的社区
                getCacheCurrentCommuity(true);
            }

            @Override
            public void onFailed(String Message) {
                ToastHelper.showMsg(getActivity(), Message, false);
            }
        });
    }

    /**
     * 获取最近的社区信息
     *
     */
    private void getNearbyCommunity() {
        if(homeService == null){
            homeService = new HomeService(getActivity());
        }
        // Coordinates are sent longitude first, as string concatenations of the doubles; a null
        // result or a failure changes nothing.
        homeService.getNearbyCommunity(lng + "", lat + "", new GetOneRecordListener<CommunityAllResp>() {

            @Override
            public void onFinish(CommunityAllResp data) {
                if (data != null) {
                    if(account == null){
                        account = SharePreferenceHelper.GetAccount(getActivity());
                    }
                    currentCommunity = data;
                    gridAdapter.setCurrentCommunity(currentCommunity);
                    txt_communityName.setText(data.getName());
                    SharePreferenceHelper.saveCurrentCommunityResp(getActivity(), currentCommunity, account.getCid());
                    getWeatherByCommunity();
                    getAllBulltin();
                }
            }

            @Override
            public void onFailed(String Message) {

            }
        });
    }

    /**
     * 获取首页模块
     */
    private void getHomeModule() {
        if(adCustomService == null){
            adCustomService = new AdCustomService(getActivity());
        }
        // The callback ignores the delivered list and rebuilds the grid from the cache through
        // getcacheHomeModule.
        adCustomService.getHomeModule("4", new GetOneRecordListener<List<MenuItemEntity>>() {

            @Override
            public void onFinish(List<MenuItemEntity> data) {
                getcacheHomeModule();
            }

            @Override
            public void onFailed(String Message) {
                Log.e(TAG, Message);
            }
        });
    }

    /**
     * 根据社区id获取公告
     */
    private void getAllBulltin() {
        // Does nothing without a current community. The callback reads currentCommunity again, so
        // the bulletins are saved under whatever community is current when the response arrives,
        // and the banner is then rebuilt from that cache.
        if(adCustomService == null){
            adCustomService = new AdCustomService(getActivity());
        }
        if(currentCommunity != null){
            String ownerid = currentCommunity.getBid();
            adCustomService.getAllBulltin(ownerid, new GetOneRecordListener<List<AllNewBulletin>>() {

                @Override
                public void onFinish(List<AllNewBulletin> data) {
                    String ownerid = "";
                    if(currentCommunity != null){
                        ownerid = currentCommunity.getBid();
                    }
                    SharePreferenceHelper.saveAllBulltin(getActivity(), data, ownerid);
                    getcacheBulltin();
                }

                @Override
                public void onFailed(String Message) {
                    Log.e(TAG, Message);
                }
            });
        }
    }

    /**
     * 根据用户购卡情况决定客户端跳转逻辑
     *
     * @param position
     */
    private void skipIntent(int position) {
        // Keeps the clicked card in cardStoreResp so onActivityResult can refresh its badge. A
        // null card or null cardnum does nothing.
        cardStoreResp = datas.get(position);
        if (cardStoreResp != null && cardStoreResp.getCardnum() != null) {
            int cardnum = Integer.valueOf(cardStoreResp.getCardnum());
            Intent intent = new Intent();
            String cardid = datas.get(position).getBizcard().getCardid();

            String ownerid = "";
			if(currentCommunity != null){
				ownerid = currentCommunity.getBid();
			}
            // Owned cards bump a click counter in SortUtilHelper.map keyed by bid; a missing entry
            // counts as 0, so the first click stores 1.
            if (cardnum > 0) {
                // 记录卡片点击次数
                String bid = cardStoreResp.getBid();
                int count;
                if (SortUtilHelper.map.get(bid) == null) {
                    count = 0;
                } else {
                    count = SortUtilHelper.map.get(bid);
                }
                Log.e(TAG, "bid = " + bid + ", count = " + count);
                SortUtilHelper.map.put(bid, ++count);

                // Type "1" cards open a web page from the card's extra with ownerid and bid filled
                // in, using request code INTENT_ACTION_OPEN_MALL; other types open the detail
                // screen with INTENT_ACTION_OPEN_CARDDETAIL.
                if ("1".equals(cardStoreResp.getCardtype())) {

                    String url = StringUtils.replaceParams(getActivity(), cardStoreResp.getExtra(), ownerid,cardStoreResp.getBid());
                    Log.e(TAG, "url = " + url);
                    String cardname = cardStoreResp.getBizcard().getCardname();

                    Intent policeIntent = new Intent(getActivity(), SettingPolicyActivity.class);
                    policeIntent.putExtra("cardid",cardid);
                    policeIntent.putExtra("addr", url);
                    policeIntent.putExtra("title", cardname);
                    policeIntent.putExtra("isloading", 0);
                    startActivityForResult(policeIntent, INTENT_ACTION_OPEN_MALL);
                } else {

                    //跳转到交易的webview
                    intent.setClass(getActivity(), CardNewDetailsActivity.class);
                    intent.putExtra("ownerid", ownerid);
                    intent.putExtra("cardid", cardid);
                    intent.putExtra("cardtype", cardStoreResp.getCardtype());
                    intent.putExtra("extra", cardStoreResp.getExtra());
                    startActivityForResult(intent, INTENT_ACTION_OPEN_CARDDETAIL);
                }

            } else {
                intent.setClass(getActivity(), NotCardDetailsActivity.class);
                intent.putExtra("CardStoreResp", datas.get(position));
                intent.putExtra("CardType", "CardStore");
                startActivityForResult(intent, INTENT_ACTION_OPEN_NOTCARDDETAIL);
            }
        }
    }

    /**
     * 添加卡券收藏，网络图片
     *
     * @param card
     * @param position
     */
    private void addToFav(CardStoreResp card, final int position) {

        // Sends cardType "2" and, on success, marks the entry at position as favourite ("1");
        // failures show the message as a toast.
        if (card != null) {
            String cardId = card.getBizcard().getCardid();
            String cardType = "2";// 1交易、2网络
            if(homeService == null){
                homeService = new HomeService(getActivity());
            }
            homeService.addCard(cardId, cardType, new PostRecordResponseListener() {

                @Override
                public void onFinish(String succString) {
                    datas.get(position).setIsfav("1");
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String failString) {
                    ToastHelper.showMsg(getActivity(), failString, false);
                }
            });
        }
    }

    /**
     * 移除卡券收藏，网络图片
     *
     * @param card
     * @param position
     */
    private void removeFromFav(CardStoreResp card, final int position) {
        // The analytics event is logged before the null check, so it fires on every attempt.
        MobclickAgent.onEvent(getActivity(), "collectCardRemove");

        if (card != null) {
            String cardId = card.getBizcard().getCardid();
            String cardType = "2";// 1交易、2网络

            if(homeService == null){
                homeService = new HomeService(getActivity());
            }
            homeService.removeCard(cardId, cardType, new PostRecordResponseListener() {

                @Override
                public void onFinish(String succString) {
                    datas.get(position).setIsfav("0");
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String failString) {
                    ToastHelper.showMsg(getActivity(), failString, false);
                }
            });
        }
    }

    /**
     * 创建删除提示对话框
     *
     * @param card
     * @param position
     */
    private void deleteAlertDialog(final CardStoreResp card, final int position) {
        // The dialog is shown before its views are looked up. OK cancels it and calls delCard; the
        // cancel icon and cancel button only dismiss it.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.qr_dialog);
        dialog.show();
        TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
        tv_title.setText("确定删除会员卡");

        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_content);
        tv_content.setVisibility(View.INVISIBLE);
        tv_content.setText("");

        ImageView imag_cancel = (ImageView) dialog.findViewById(R.id.dialog_img_cancel);
        imag_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                delCard(card, position);
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

    }

    /**
     * 删除名片
     *
     * @param card
     * @param position
     */
    private void delCard(final CardStoreResp card, final int position) {
        // On success the removal is broadcast, the entry is dropped and the list re-measured; if
        // that leaves no cards, recommendations are loaded from the network.
        if (card != null) {
            String cardId = card.getBizcard().getCardid();

            if(homeService == null){
                homeService = new HomeService(getActivity());
            }
            homeService.removeOnlineCard(cardId, new PostRecordResponseListener() {

                @Override
                public void onFinish(String succString) {
                    // The broadcast reads datas.get(position) before the removal, so it carries
                    // the deleted card.
                    sendNotification(datas.get(position));
                    datas.remove(position);
                    adapter.notifyDataSetChanged();
                    setAbsListViewHeightBasedOnChildren(mSlideListView2);
                    if (datas.size() == 0)
                        recommendCard();
                    ToastHelper.showMsg(getActivity(), succString, false);
                }

                @Override
                public void onFailed(String failString) {
                    hideLoading();
                    ToastHelper.showMsg(getActivity(), failString, false);
                }
            });
        }
    }

    /**
     * CardListResp转换成CardStoreResp
     *
     * @param data
     * @return
     */
    private List<CardStoreResp> changeCardType(List<CardListResp> data) {
        // Maps each network card to the cached card type with a nested biz-card record
        // (updatetimes becomes modifiedtime). pushcount is the badge total, or 0 without a badge.
        // An empty input yields an empty list.
        List<CardStoreResp> results = new ArrayList<CardStoreResp>();
        for (CardListResp cardListResp : data) {
            // 获取徽标对象
            CheckMsgResp badge = badgeHelper.getBadge(cardListResp.getCardid());
            // 类型转换
            CardStoreResp cardStoreResp = new CardStoreResp();
            CardStoreBizCardResp carBizCardResp = new CardStoreBizCardResp();
            carBizCardResp.setBid(cardListResp.getBid());
            carBizCardResp.setCardname(cardListResp.getCardname());
            carBizCardResp.setCardid(cardListResp.getCardid());
            carBizCardResp.setFrontimageurl(cardListResp.getFrontimageurl());
            carBizCardResp.setBackimageurl(cardListResp.getBackimageurl());
            carBizCardResp.setModifiedtime(cardListResp.getUpdatetimes());
            cardStoreResp.setBizcard(carBizCardResp);
            cardStoreResp.setBid(cardListResp.getBid());
            cardStoreResp.setCardnum(cardListResp.getCardnum());
            cardStoreResp.setName(cardListResp.getCardname());
            cardStoreResp.setAmounts(cardListResp.getAmounts());
            cardStoreResp.setDiscounts(cardListResp.getDiscounts());
            cardStoreResp.setPoints(cardListResp.getPoints());

            cardStoreResp.setMemo(cardListResp.getBizmemo());
            cardStoreResp.setIsfav(cardListResp.getIsfav());// 是否收藏
            cardStoreResp.setCardtype(cardListResp.getCardtype());// 卡的类型
            cardStoreResp.setExtra(cardListResp.getExtra());// 积分商城地址
            // 给徽标赋值
            if (badge != null) {
                cardStoreResp.setPushcount(badge.getTotal());
            } else {
                cardStoreResp.setPushcount(0);
            }
            results.add(cardStoreResp);
        }

        return results;
    }

    /**
     * 发送通知广播删除页集合中对应单位
     *
     * @param cardStoreResp
     */
    private void sendNotification(CardStoreResp cardStoreResp) {

        // Local broadcasts reach only receivers registered in this app process for the
        // "DEL_CARDSTORERESP" action.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        Intent data = new Intent();
        data.setAction("DEL_CARDSTORERESP");
        data.putExtra("cardStoreResp", cardStoreResp);
        mLocalBroadcastManager.sendBroadcast(data);
    }

    /**
     * Refreshes every card's pushcount from its badge, sorts the list, and then moves the
     * direct-zone merchant to the front so it stays first after sorting. Example: A(2), B(5), C(0)
     * with C being the direct-zone merchant sort to B, A, C and end as C, B, A. If several cards
     * match that bid, only the last one found is moved.
     */
    public void adapterNotifyDataSetChanged() {
        if (adapter == null || datas == null) {
            return;
        }

        // 找到直达区商户
        String bid = getWifiShop();

        CardStoreResp resp = null;
        for (CardStoreResp cardStoreResp : datas) {
            CheckMsgResp badge = badgeHelper.getBadge(cardStoreResp.getBizcard().getCardid());
            if (badge != null)
                cardStoreResp.setPushcount(badge.getTotal());
            else
                cardStoreResp.setPushcount(0);

            // 找到直达区商户
            if (cardStoreResp.getBid().equals(bid)) {
                resp = cardStoreResp;
            }
        }
        // 卡片按照徽标排序
        SortUtilHelper.cardSortByDESC(datas);

        // 直达区商户置顶
        if (resp != null) {
            datas.remove(resp);
            datas.add(0, resp);
        }

        adapter.notifyDataSetChanged();
        setAbsListViewHeightBasedOnChildren(mSlideListView2);
    }


    @Override
    public void onClick(View v) {
        // Search passes the current ownerid; choosing a community passes the current lat/lng and
        // expects a result under INTENT_CHOOSE_COMMUNITY.
        switch (v.getId()){
            case R.id.tv_search:
            case R.id.btn_search:
                String ownerid = "";
                if(currentCommunity != null){
                    ownerid = currentCommunity.getBid();
                }
                Intent searchIntent = new Intent(getActivity(), SearchCardActivity.class);
                searchIntent.putExtra("ownerid", ownerid);
                startActivity(searchIntent);
                break;
            case R.id.iv_icon_wetown:
                Intent qrIntent = new Intent(getActivity(), QrBusinessCardActivity.class);
                startActivity(qrIntent);
                break;
            case R.id.rl_community:
            case R.id.txt_communityName:
            	
            	Intent communityIntent = new Intent(getActivity(),HomeSearchCommunityActivity.class);
            	communityIntent.putExtra("lat", lat);
            	communityIntent.putExtra("lng", lng);
				startActivityForResult(communityIntent, INTENT_CHOOSE_COMMUNITY);
				
            	break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any resultCode: it re-reads the clicked card's badge and applies it to
        // every entry with the same card id (ignoring case). The list is re-sorted on pushcount,
        // then MainActivity updates its coupon tag and, when the result carries isread=true, its
        // unread count.
        if (requestCode == INTENT_ACTION_OPEN_CARDDETAIL) {
            if (badgeHelper == null) {
                badgeHelper = BadgeHelper.getBadgeHelper();
            }
            if (cardStoreResp != null) {
                int total = 0;
                CheckMsgResp badge = badgeHelper.getBadge(cardStoreResp.getBizcard().getCardid());
                if (badge != null) {
                    total = badge.getTotal();
                }
                for (CardStoreResp resp : datas) {
                    if (cardStoreResp.getBizcard().getCardid().equalsIgnoreCase(resp.getBizcard().getCardid())) {
                        resp.setPushcount(total);
                    }
                }

                SortUtilHelper.anyProperSort(datas, "pushcount", false);
                adapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(mSlideListView2);
            }
            // 更新优惠卷New标签
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.showCouponNewTag();
                if (data != null && data.getBooleanExtra("isread", false)) {
                    ((MainActivity) getActivity()).countUnRead();
                }
            }
        }else if(requestCode == INTENT_ACTION_OPEN_NOTCARDDETAIL){
            // A RESULT_OK from the not-owned card screen reloads the card list from the network.
            if(resultCode == Activity.RESULT_OK){//刷新离线数据
                getWebCardList();
            }
        }else if (requestCode == INTENT_ACTION_OPEN_MALL) {
            // A RESULT_OK from the mall page re-applies badges, sorting and pinning to the current
            // list without a network call.
            if (resultCode == Activity.RESULT_OK) {//刷新
                adapterNotifyDataSetChanged();
            }
        } else if(requestCode == INTENT_CHOOSE_COMMUNITY){
        	// A chosen community is applied only when its bid differs from the current ownerid; it
        	// then sets the MainActivity change flag and fetches the new weather and bulletins.
        	if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    CommunityAllResp temp = (CommunityAllResp) data.getSerializableExtra("currentCommunity");
                    String ownerid = "";
                    if(currentCommunity != null){
                    	ownerid = currentCommunity.getBid();
                    }
                    if(!ownerid.equals(temp.getBid())){
                    	MainActivity.isHomeCurrentCommunityChange = true;
                    	currentCommunity = temp;
                        gridAdapter.setCurrentCommunity(currentCommunity);
                        txt_communityName.setText(currentCommunity.getName());
                        getWeatherByCommunity();
                        getAllBulltin();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner rotation that onPause stopped.
        autoScrollViewPager.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location is also released on pause; prepareData with netFlag true requests it again.
        stopLocation();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLocation tolerates a null proxy, so calling it after onPause has already released it
        // is harmless.
        stopLocation();
    }

    /**
     * The plain Android location callbacks are required by the listener interface and do nothing;
     * only the AMapLocation overload below handles fixes.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            // Updates stop at the first non-null fix, so a single fix is used per getLocation
            // call.
            stopLocation();
            lat = aLocation.getLatitude();
            lng = aLocation.getLongitude();
            // A 0.0/0.0 fix falls back to the cached "lat_lng" string, e.g. "30.5_114.3" splits
            // into lat 30.5 and lng 114.3; a missing cache or a split without exactly two parts
            // uses the default coordinates.
            if (lat == 0.0 && lng == 0.0) {
                String latlng = SharePreferenceHelper.getStringValue(getActivity(), "latlng");
                if (StringUtils.isNotEmpty(latlng)) {
                    String[] strings = latlng.split("_");
                    if (strings != null && strings.length == 2) {
                        lat = Double.parseDouble(strings[0]);
                        lng = Double.parseDouble(strings[1]);
                    } else {
                        // 缓存格式不对,默认北京故宫坐标
                        lat = 39.909604560497517;
                        lng = 116.39722824096680;
                    }
                } else {
                    // 没有缓存.默认北京故宫坐标
                    lat = 39.909604560497517;
                    lng = 116.39722824096680;
                }
            }
            // The result is stored in the same underscore format that the fallback above parses.
            SharePreferenceHelper.setStringValue(getActivity(), "latlng", lat + "_" + lng);
            
            // Runs the nearby lookup deferred by getCacheCurrentCommuity when it had no
            // coordinates yet.
            if(isCommunity){
            	isCommunity = false;
            	getNearbyCommunity();
            }

        }
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Removes this listener and destroys the proxy; clearing the field lets later calls see
        // that no request is active.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

	/**
	 * Reports whether the banner has opened an outside web view since the flag was last cleared
	 * through the setter.
	 */
	public boolean isJumpOutOfAppSharing() {
		return isJumpOutOfAppSharing;
	}

	public void setJumpOutOfAppSharing(boolean isJumpOutOfAppSharing) {
		this.isJumpOutOfAppSharing = isJumpOutOfAppSharing;
	}
}
