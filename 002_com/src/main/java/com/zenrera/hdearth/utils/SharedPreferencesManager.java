/*
 * Persists app state in one private preferences file: strings and booleans go in directly, while
 * each entity or entity list is turned into JSON by one shared Gson and stored under its own key.
 * Each save replaces the whole value for its key and hands the disk write to apply(), so a later
 * get in the same process already sees the new value. Each get parses the JSON back, or builds a
 * fresh empty object or list when the key was never written or was removed by the matching clear
 * method. Keys are independent, so clearing one leaves the rest alone.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.AdPopData;
import com.zenrera.hdearth.entity.AdSplashData;
import com.zenrera.hdearth.entity.CityData2;
import com.zenrera.hdearth.entity.ContentListData;
import com.zenrera.hdearth.entity.Coordinate;
import com.zenrera.hdearth.entity.CountryAdData;
import com.zenrera.hdearth.entity.GeographyAdData;
import com.zenrera.hdearth.entity.HmsData;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.entity.RecordData;
import com.zenrera.hdearth.entity.RoverData;
import com.zenrera.hdearth.entity.SignData;
import com.zenrera.hdearth.entity.TrackPointData;
import com.zenrera.hdearth.entity.UnpayData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.entity.VRScenicAdData;
import com.zenrera.hdearth.entity.VideoAdData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.entity.WeatherData;
import com.zenrera.hdearth.entity.ZkTokenData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesManager {
    /**
     * Every instance opens this same named file, so managers built from different Contexts of the
     * app share data; the key texts below must stay unchanged, because renaming one leaves the
     * JSON saved under the old text unreadable by the getters.
     */
    private static final String PREF_NAME = "app_prefs";
    /**
     * Holds the plain string list from saveStringList; it is separate from LIST_KEY, which holds
     * RecordData.
     */
    private static final String SELECT_KEY = "select_datas";
    /**
     * Holds the RecordData list; clearListKey removes only this key.
     */
    private static final String LIST_KEY = "list_datas";
    private static final String USER_DATA = "user_datas";
    private static final String ADCONFIG_DATA = "adconfig_datas";
    private static final String ADCONFIG_LIST = "adconfig_list";
    private static final String ADSPLASH_DATA = "adsplash_datas";
    private static final String ADPOP_DATA = "adpop_datas";
    private static final String COUNTRY_DATA = "country_data";
    private static final String GEOGRAPHY_DATA = "geography_data";
    /**
     * CALL_PHONE, SHOW_BUY, ISATTRIBUTION and IS_EXIT are written with putBoolean, and
     * SharedPreferences throws ClassCastException if one of them is read as a string or an entity
     * key is read as a boolean.
     */
    private static final String CALL_PHONE = "call_phone";
    private static final String SHOW_BUY = "show_buy";
    private static final String VR_DATA = "vr_datas";
    private static final String ROVER_DATA = "rover_datas";
    private static final String COORDINATE_DATA = "coordinate_datas";
    private static final String CONTENTLIST_DATA = "contentlist_datas";
    private static final String UNPAY_DATA = "unpay_data";
    private static final String SIGN_DATA = "sign_data";
    private static final String COUNTRYAD_DATA = "countryad_data";
    private static final String GEOGRAPHYAD_DATA = "geographyad_data";
    private static final String VRSCENICAD_DATA = "vrscenicad_data";
    private static final String ISATTRIBUTION = "isAttribution";
    private static final String VIDEOAD_DATA = "videoad_data";
    private static final String IS_EXIT = "is_exit";
    /**
     * The layer list and the single layer live under separate keys, so saving one does not update
     * the other.
     */
    private static final String LAYER_List_DATA = "layer_list_data";
    private static final String LAYER_DATA = "layer_data";
    private static final String WEATHER_LAYER_DATA = "weather_layer_data";
    /**
     * Both this key and ZKFREETOKEN_DATA store ZkTokenData, kept apart so the two tokens never
     * overwrite each other.
     */
    private static final String ZKTOKEN_DATA = "zktoken_data";
    private static final String ZKFREETOKEN_DATA = "zkfreetoken_data";
    private static final String TRACKPOINT_DATA = "trackpoint_datas";
    private static final String CITY_DATA = "city_datas";
    /**
     * The single city (CITY_DATA) and the city list are stored independently; clearCityDataList
     * removes only the list.
     */
    private static final String CITYDATALIST_KEY = "citydatalist_datas";
    private static final String HMS_DATA = "hms_datas";



    /**
     * Obtained once in the constructor; every method reads and writes through this one handle.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One Gson with default settings serves every entity, so the stored JSON uses the entity field
     * names; if a field is renamed, its old saved value is ignored on the next read and the field
     * keeps its default.
     */
    private Gson gson;

    // 构造函数，传入Context
    public SharedPreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this app; the Context is used only here and not kept, so
        // the manager does not hold on to an Activity.
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    // 1. 保存字符串数组（List<String>）
    public void saveStringList(List<String> list) {
        // Gson writes the list as a JSON array such as ["a","b"]; a null list becomes the text
        // null, which getStringList then parses back to null rather than an empty list.
        String jsonString = gson.toJson(list); // 将List转换为JSON字符串
        sharedPreferences.edit().putString(SELECT_KEY, jsonString).apply();
    }

    // 2. 读取字符串数组
    public List<String> getStringList() {
        // A missing key yields null here, which triggers the empty-list return; that new list is
        // not written back.
        String jsonString = sharedPreferences.getString(SELECT_KEY, null);
        if (jsonString == null) {
            return new ArrayList<>(); // 返回空列表而非null
        }
        // The anonymous TypeToken keeps the element type past erasure so Gson builds String
        // elements; stored text that is not valid JSON makes fromJson throw JsonSyntaxException.
        Type listType = new TypeToken<List<String>>(){}.getType();
        return gson.fromJson(jsonString, listType);
    }

    // 3. 保存对象数组（List<RecordData>）
    public void saveObjectList(List<RecordData> list) {
        // 将整个对象列表转换为JSON字符串进行存储
        String jsonString = gson.toJson(list);
        // Replaces the whole saved list; to add one record, read with getObjectList, change that
        // list and save it again.
        sharedPreferences.edit().putString(LIST_KEY, jsonString).apply();
    }

    // 4. 读取对象数组
    public List<RecordData> getObjectList() {
        // Each call parses anew and returns a new list, so changes made to a returned list stay in
        // memory until saveObjectList is called.
        String jsonString = sharedPreferences.getString(LIST_KEY, null);
        if (jsonString == null) {
            return new ArrayList<>();
        }
        // Elements come back as new RecordData objects built from the stored fields, never the
        // instances that were saved.
        Type listType = new TypeToken<List<RecordData>>(){}.getType();
        return gson.fromJson(jsonString, listType);
    }
    // 清除特定的Key
    public void clearListKey() {
        // After removal getObjectList falls back to an empty list; the in-memory map changes at
        // once, before the disk write.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(LIST_KEY); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存用户信息到 SharedPreferences
    public void saveUserInfo(UserData user) {
        // A null user is stored as the text null, and getUserInfo then returns null instead of an
        // empty UserData.
        String jsonUser = gson.toJson(user);
        sharedPreferences.edit().putString(USER_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取用户信息
    public UserData getUserInfo() {
        // The empty UserData for a missing key is not saved, so until saveUserInfo runs each call
        // builds a new one.
        String jsonUser = sharedPreferences.getString(USER_DATA, null);
        if (jsonUser == null) {
            return new UserData(); // 返回一个空对象
        }
        // For a plain class the TypeToken gives the same result as passing UserData.class.
        Type type = new TypeToken<UserData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存广告配置到 SharedPreferences
    public void saveAdConfig(AdConfigData adconfig) {
        // This single AdConfigData is stored apart from the AdConfigData2 list under
        // ADCONFIG_LIST, so the two can hold different data.
        String jsonUser = gson.toJson(adconfig);
        sharedPreferences.edit().putString(ADCONFIG_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取广告配置
    public AdConfigData getAdConfig() {
        // Falls back to a new AdConfigData whose fields hold whatever its constructor sets.
        String jsonUser = sharedPreferences.getString(ADCONFIG_DATA, null);
        if (jsonUser == null) {
            return new AdConfigData(); // 返回一个空对象
        }
        Type type = new TypeToken<AdConfigData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存开屏广告信息到 SharedPreferences
    public void saveAdSplash(AdSplashData adsplash) {
        // Overwrites any earlier splash data; nothing is merged field by field.
        String jsonUser = gson.toJson(adsplash);
        sharedPreferences.edit().putString(ADSPLASH_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取开屏广告信息
    public AdSplashData getAdSplash() {
        String jsonUser = sharedPreferences.getString(ADSPLASH_DATA, null);
        if (jsonUser == null) {
            return new AdSplashData(); // 返回一个空对象
        }
        Type type = new TypeToken<AdSplashData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存弹窗广告信息到 SharedPreferences
    public void saveAdPop(AdPopData adpop) {
        // Same replace-whole-value pattern as the other entity saves, under ADPOP_DATA.
        String jsonUser = gson.toJson(adpop);
        sharedPreferences.edit().putString(ADPOP_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取弹窗广告信息
    public AdPopData getAdPop() {
        String jsonUser = sharedPreferences.getString(ADPOP_DATA, null);
        if (jsonUser == null) {
            return new AdPopData(); // 返回一个空对象
        }
        Type type = new TypeToken<AdPopData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存 token 到 SharedPreferences
    public void saveStringToken(String token) {
        // Uses the literal key token rather than a constant, so this method and getStringToken
        // must keep the same spelling.
        sharedPreferences.edit().putString("token", token).apply();
    }

    // 从 SharedPreferences 读取 token
    public String getStringToken() {
        // Returns an empty string when no token was saved, so a missing token cannot be told apart
        // from one saved as empty.
        return sharedPreferences.getString("token", "");
    }

    // 保存 国别 到 SharedPreferences
    public void saveStringCountry(String country) {
        // Stored as raw text without JSON; passing null removes the key, so getStringCountry then
        // returns the empty default.
        sharedPreferences.edit().putString(COUNTRY_DATA, country).apply();
    }

    // 从 SharedPreferences 读取 国别
    public String getStringCountry() {
        return sharedPreferences.getString(COUNTRY_DATA, "");
    }

    // 保存 地理区域 到 SharedPreferences
    public void saveStringGeography(String geography) {
        // Same raw-string handling as the country value; null removes the key.
        sharedPreferences.edit().putString(GEOGRAPHY_DATA, geography).apply();
    }

    // 从 SharedPreferences 读取 地理区域
    public String getStringGeography() {
        return sharedPreferences.getString(GEOGRAPHY_DATA, "");
    }

    //保存是否要拨打电话
    public void saveBooleanCall(boolean iscall) {
        // Stored as a real boolean, not JSON.
        sharedPreferences.edit().putBoolean(CALL_PHONE, iscall).apply();
    }

    // 从 SharedPreferences 读取是否要拨打电话
    public boolean getBooleanCall() {
        // Defaults to false when the flag was never saved.
        return sharedPreferences.getBoolean(CALL_PHONE, false);
    }

    //保存是否显示购买
    public void saveBooleanShowBuy(boolean isShowBuy) {
        // Only a saved true makes getBooleanShowBuy return true; a missing key reads as false.
        sharedPreferences.edit().putBoolean(SHOW_BUY, isShowBuy).apply();
    }

    // 从 SharedPreferences 读取是否显示购买
    public boolean getBooleanShowBuy() {
        return sharedPreferences.getBoolean(SHOW_BUY, false);
    }

    //保存 isAttribution 标记
    public void saveIsAttribution(boolean isShow) {
        // Written under the key text isAttribution, which differs in style from the snake_case
        // keys.
        sharedPreferences.edit().putBoolean(ISATTRIBUTION, isShow).apply();
    }

    // 从 SharedPreferences 读取 isAttribution 标记
    public boolean getIsAttribution() {
        return sharedPreferences.getBoolean(ISATTRIBUTION, false);
    }
    // 保存VR列表对象到 SharedPreferences
    public void saveVrDataList(List<VrData> vrDataList) {
        // 使用Gson将整个VrData列表转换为JSON字符串
        String jsonList = gson.toJson(vrDataList);
        // 存储到SharedPreferences中
        sharedPreferences.edit().putString(VR_DATA, jsonList).apply();
    }
// 从 SharedPreferences 读取VR列表对象

    public List<VrData> getVrDataList() {
        // A missing key, including after clearVrdataKey, gives a new empty list.
        String jsonList = sharedPreferences.getString(VR_DATA, null);
        if (jsonList == null) {
            // 如果SharedPreferences中没有该关键字，返回一个空的List
            return new ArrayList<>();
        }
        // 使用Gson将JSON字符串转换回List<VrData>对象
        Type type = new TypeToken<List<VrData>>(){}.getType();
        return gson.fromJson(jsonList, type);
    }

    // 清除VRdate
    public void clearVrdataKey() {
        // Removes only the VR list; every other entry in the file is kept.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(VR_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存未支付信息到 SharedPreferences
    public void saveUnpayData(UnpayData unpayData) {
        // Replaces any stored UnpayData; to drop it, a null must be saved, which stores the text
        // null, since no clear method exists for this key.
        String jsonUser = gson.toJson(unpayData);
        sharedPreferences.edit().putString(UNPAY_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取未支付信息
    public UnpayData getUnpayData() {
        String jsonUser = sharedPreferences.getString(UNPAY_DATA, null);
        if (jsonUser == null) {
            return new UnpayData(); // 返回一个空对象
        }
        Type type = new TypeToken<UnpayData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存 SignData 到 SharedPreferences
    public void saveSignData(SignData signData) {
        String jsonUser = gson.toJson(signData);
        sharedPreferences.edit().putString(SIGN_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取 SignData
    public SignData getSignData() {
        // A missing key gives a new SignData; malformed JSON makes fromJson throw instead.
        String jsonUser = sharedPreferences.getString(SIGN_DATA, null);
        if (jsonUser == null) {
            return new SignData(); // 返回一个空对象
        }
        Type type = new TypeToken<SignData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存广告信息到 SharedPreferences
    public void saveCountryAdData(CountryAdData countryadData) {
        // Stored under COUNTRYAD_DATA, separate from the plain country string under COUNTRY_DATA.
        String jsonUser = gson.toJson(countryadData);
        sharedPreferences.edit().putString(COUNTRYAD_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取广告信息
    public CountryAdData getCountryAdData() {
        String jsonUser = sharedPreferences.getString(COUNTRYAD_DATA, null);
        if (jsonUser == null) {
            return new CountryAdData(); // 返回一个空对象
        }
        Type type = new TypeToken<CountryAdData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 清除COUNTRYAD
    public void clearCountryAdDataKey() {
        // After removal getCountryAdData returns a new empty CountryAdData.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(COUNTRYAD_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存广告信息到 SharedPreferences
    public void saveGeographyAdData(GeographyAdData geographyAdData) {
        // Stored under GEOGRAPHYAD_DATA, separate from the geography string under GEOGRAPHY_DATA.
        String jsonUser = gson.toJson(geographyAdData);
        sharedPreferences.edit().putString(GEOGRAPHYAD_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取广告信息
    public GeographyAdData getGeographyAdData() {
        String jsonUser = sharedPreferences.getString(GEOGRAPHYAD_DATA, null);
        if (jsonUser == null) {
            return new GeographyAdData(); // 返回一个空对象
        }
        Type type = new TypeToken<GeographyAdData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 清除GEOGRAPHYAD
    public void clearGeographyAdDataKey() {
        // Removes only the geography ad entry; the geography string stays.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(GEOGRAPHYAD_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存广告信息到 SharedPreferences
    public void saveVRScenicAdData(VRScenicAdData vrscenicAdData) {
        // Replaces the whole stored VR scenic ad object.
        String jsonUser = gson.toJson(vrscenicAdData);
        sharedPreferences.edit().putString(VRSCENICAD_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取广告信息
    public VRScenicAdData getVRScenicAdData() {
        String jsonUser = sharedPreferences.getString(VRSCENICAD_DATA, null);
        if (jsonUser == null) {
            return new VRScenicAdData(); // 返回一个空对象
        }
        Type type = new TypeToken<VRScenicAdData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 清除VRSCENICAD
    public void clearVRScenicAdDataKey() {
        // After removal getVRScenicAdData falls back to a new empty object.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(VRSCENICAD_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存广告信息到 SharedPreferences
    public void saveVideoAdData(VideoAdData videoAdData) {
        // Replaces the whole stored video ad object.
        String jsonUser = gson.toJson(videoAdData);
        sharedPreferences.edit().putString(VIDEOAD_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取广告信息
    public VideoAdData getVideoAdData() {
        String jsonUser = sharedPreferences.getString(VIDEOAD_DATA, null);
        if (jsonUser == null) {
            return new VideoAdData(); // 返回一个空对象
        }
        Type type = new TypeToken<VideoAdData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 清除VideoAD
    public void clearVideoAdDataKey() {
        // After removal getVideoAdData falls back to a new empty VideoAdData.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(VIDEOAD_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    //保存是否要显示退出
    public void saveBooleanExit(boolean isExit) {
        // Stored as a real boolean; getBooleanExit reads it back with a false default.
        sharedPreferences.edit().putBoolean(IS_EXIT, isExit).apply();
    }

    // 从 SharedPreferences 读取是否要显示退出
    public boolean getBooleanExit() {
        return sharedPreferences.getBoolean(IS_EXIT, false);
    }

    // 保存图层对象到 SharedPreferences
    public void saveLayerDataList(List<LayerInfo> layerDataList) {
        // 使用Gson将整个LayerInfo列表转换为JSON字符串
        String jsonList = gson.toJson(layerDataList);
        // 存储到SharedPreferences中
        sharedPreferences.edit().putString(LAYER_List_DATA, jsonList).apply();
    }

    // 从 SharedPreferences 读取图层列表对象

    public List<LayerInfo> getLayerDataList() {
        // A missing key, including after clearLayerDataList, gives a new empty list.
        String jsonList = sharedPreferences.getString(LAYER_List_DATA, null);
        if (jsonList == null) {
            // 如果SharedPreferences中没有该关键字，返回一个空的List
            return new ArrayList<>();
        }
        // 使用Gson将JSON字符串转换回List<LayerInfo>对象
        Type type = new TypeToken<List<LayerInfo>>(){}.getType();
        return gson.fromJson(jsonList, type);
    }

    // 清除layerList
    public void clearLayerDataList() {
        // Leaves LAYER_DATA in place; clearLayerDataKey removes that one.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(LAYER_List_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存图层信息到 SharedPreferences
    public void saveLayerData(LayerInfo layerData) {
        // Saves one LayerInfo as JSON, apart from the layer list.
        String jsonLayer = gson.toJson(layerData);
        sharedPreferences.edit().putString(LAYER_DATA, jsonLayer).apply();
    }

    // 从 SharedPreferences 读取图层信息
    public LayerInfo getLayerData() {
        // Falls back to a new LayerInfo, which is also what follows clearLayerDataKey.
        String jsonLayer = sharedPreferences.getString(LAYER_DATA, null);
        if (jsonLayer == null) {
            return new LayerInfo(); // 返回一个空对象
        }
        Type type = new TypeToken<LayerInfo>(){}.getType();
        return gson.fromJson(jsonLayer, type);
    }

    // 清除layerdata
    public void clearLayerDataKey() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(LAYER_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存天气图层信息到 SharedPreferences
    public void saveWeatherLayerData(WeatherData weather) {
        // A WeatherData is stored under the weather layer key, separate from both LayerInfo keys.
        String jsonLayer = gson.toJson(weather);
        sharedPreferences.edit().putString(WEATHER_LAYER_DATA, jsonLayer).apply();
    }

    // 从 SharedPreferences 读取天气图层信息
    public WeatherData getWeatherLayerData() {
        String jsonLayer = sharedPreferences.getString(WEATHER_LAYER_DATA, null);
        if (jsonLayer == null) {
            return new WeatherData(); // 返回一个空对象
        }
        Type type = new TypeToken<WeatherData>(){}.getType();
        return gson.fromJson(jsonLayer, type);
    }

    // 清除weatherlayerdate
    public void clearWeatherLayerDataKey() {
        // After removal getWeatherLayerData returns a new empty WeatherData.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(WEATHER_LAYER_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存ZKtoken信息到 SharedPreferences
    public void saveZkTokenData(ZkTokenData zkTokenData) {
        // Replaces the stored token object; this key has no clear method, so it stays until
        // overwritten.
        String jsonLayer = gson.toJson(zkTokenData);
        sharedPreferences.edit().putString(ZKTOKEN_DATA, jsonLayer).apply();
    }

    // 从 SharedPreferences 读取ZKtoken信息
    public ZkTokenData getZkTokenData() {
        // A missing key gives a new empty ZkTokenData.
        String jsonLayer = sharedPreferences.getString(ZKTOKEN_DATA, null);
        if (jsonLayer == null) {
            return new ZkTokenData(); // 返回一个空对象
        }
        Type type = new TypeToken<ZkTokenData>(){}.getType();
        return gson.fromJson(jsonLayer, type);
    }

    // 保存ZKfreetoken信息到 SharedPreferences
    public void saveZkFreeTokenData(ZkTokenData zkfreeTokenData) {
        // Same type as saveZkTokenData but a different key, so saving one token never changes the
        // other.
        String jsonLayer = gson.toJson(zkfreeTokenData);
        sharedPreferences.edit().putString(ZKFREETOKEN_DATA, jsonLayer).apply();
    }

    // 从 SharedPreferences 读取ZKfreetoken信息
    public ZkTokenData getZkFreeTokenData() {
        // Falls back to its own new ZkTokenData, independent of getZkTokenData.
        String jsonLayer = sharedPreferences.getString(ZKFREETOKEN_DATA, null);
        if (jsonLayer == null) {
            return new ZkTokenData(); // 返回一个空对象
        }
        Type type = new TypeToken<ZkTokenData>(){}.getType();
        return gson.fromJson(jsonLayer, type);
    }

    // 保存广告配置列表到 SharedPreferences
    public void saveAdConfigDataList(List<AdConfigData2> adConfigDataList) {
        // 使用Gson将整个AdConfigData2列表转换为JSON字符串
        String jsonList = gson.toJson(adConfigDataList);
        // 存储到SharedPreferences中
        sharedPreferences.edit().putString(ADCONFIG_LIST, jsonList).apply();
    }

    // 从 SharedPreferences 读取广告配置列表

    public List<AdConfigData2> getAdConfigDataList() {
        // A missing key gives a new empty list; there is no clear method for this key.
        String jsonList = sharedPreferences.getString(ADCONFIG_LIST, null);
        if (jsonList == null) {
            // 如果SharedPreferences中没有该关键字，返回一个空的List
            return new ArrayList<>();
        }
        // 使用Gson将JSON字符串转换回List<AdConfigData2>对象
        Type type = new TypeToken<List<AdConfigData2>>(){}.getType();
        return gson.fromJson(jsonList, type);
    }

    // 保存 RoverData 到 SharedPreferences
    public void saveRoverData(RoverData roverData) {
        // Replaces the stored RoverData; there is no clear method for ROVER_DATA.
        String jsonUser = gson.toJson(roverData);
        sharedPreferences.edit().putString(ROVER_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取 RoverData
    public RoverData getRoverData() {
        String jsonUser = sharedPreferences.getString(ROVER_DATA, null);
        if (jsonUser == null) {
            return new RoverData(); // 返回一个空对象
        }
        Type type = new TypeToken<RoverData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存内容列表到 SharedPreferences
    public void saveContentListData(ContentListData contentListData) {
        // Saves the whole ContentListData as one JSON value under CONTENTLIST_DATA.
        String jsonUser = gson.toJson(contentListData);
        sharedPreferences.edit().putString(CONTENTLIST_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取内容列表
    public ContentListData getContentListData() {
        String jsonUser = sharedPreferences.getString(CONTENTLIST_DATA, null);
        if (jsonUser == null) {
            return new ContentListData(); // 返回一个空对象
        }
        Type type = new TypeToken<ContentListData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存经纬度信息到 SharedPreferences
    public void saveCoordinateData(Coordinate coordinateData) {
        // Stores the Coordinate object as JSON under COORDINATE_DATA.
        String jsonUser = gson.toJson(coordinateData);
        sharedPreferences.edit().putString(COORDINATE_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取经纬度信息
    public Coordinate getCoordinateData() {
        // A missing key gives a new Coordinate with whatever values its constructor sets.
        String jsonUser = sharedPreferences.getString(COORDINATE_DATA, null);
        if (jsonUser == null) {
            return new Coordinate(); // 返回一个空对象
        }
        Type type = new TypeToken<Coordinate>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存轨迹点信息到 SharedPreferences
    public void saveTrackPointData(TrackPointData trackPointData) {
        // Stores the TrackPointData object as JSON; each save replaces the last one.
        String jsonUser = gson.toJson(trackPointData);
        sharedPreferences.edit().putString(TRACKPOINT_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取轨迹点信息
    public TrackPointData getTrackPointData() {
        String jsonUser = sharedPreferences.getString(TRACKPOINT_DATA, null);
        if (jsonUser == null) {
            return new TrackPointData(); // 返回一个空对象
        }
        Type type = new TypeToken<TrackPointData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存城市信息到 SharedPreferences
    public void saveCityData(CityData2 cityData) {
        // Stores one CityData2, apart from the city list under CITYDATALIST_KEY.
        String jsonUser = gson.toJson(cityData);
        sharedPreferences.edit().putString(CITY_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取城市信息
    public CityData2 getCityData() {
        // A missing key gives a new empty CityData2.
        String jsonUser = sharedPreferences.getString(CITY_DATA, null);
        if (jsonUser == null) {
            return new CityData2(); // 返回一个空对象
        }
        Type type = new TypeToken<CityData2>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 保存城市信息列表到 SharedPreferences
    public void saveCityDataList(List<CityData2> cityDataList) {
        // 使用Gson将整个CityData2列表转换为JSON字符串
        String jsonList = gson.toJson(cityDataList);
        // 存储到SharedPreferences中
        sharedPreferences.edit().putString(CITYDATALIST_KEY, jsonList).apply();
    }

    // 从 SharedPreferences 读取城市信息列表对象

    public List<CityData2> getCityDataList() {
        // A missing key, including after clearCityDataList, gives a new empty list.
        String jsonList = sharedPreferences.getString(CITYDATALIST_KEY, null);
        if (jsonList == null) {
            // 如果SharedPreferences中没有该关键字，返回一个空的List
            return new ArrayList<>();
        }
        // 使用Gson将JSON字符串转换回List<CityData2>对象
        Type type = new TypeToken<List<CityData2>>(){}.getType();
        return gson.fromJson(jsonList, type);
    }

    // 清除listCityData
    public void clearCityDataList() {
        // Removes only the city list; the single city under CITY_DATA stays.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(CITYDATALIST_KEY); // 移除特定键
        editor.apply(); // apply() 是异步的
    }

    // 保存 HMS 信息到 SharedPreferences
    public void saveHmsData(HmsData hmsData) {
        // Stores HmsData as JSON under HMS_DATA.
        String jsonUser = gson.toJson(hmsData);
        sharedPreferences.edit().putString(HMS_DATA, jsonUser).apply();
    }

    // 从 SharedPreferences 读取 HMS 信息
    public HmsData getHmsData() {
        // Falls back to a new HmsData, which is also what follows clearHmsData.
        String jsonUser = sharedPreferences.getString(HMS_DATA, null);
        if (jsonUser == null) {
            return new HmsData(); // 返回一个空对象
        }
        Type type = new TypeToken<HmsData>(){}.getType();
        return gson.fromJson(jsonUser, type);
    }

    // 清除 HMS 信息
    public void clearHmsData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(HMS_DATA); // 移除特定键
        editor.apply(); // apply() 是异步的
    }
}
