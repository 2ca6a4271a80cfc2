/*
 * Holds one live-stream record as plain mutable fields: host and room details, the stream's pull
 * addresses in m3u8, FLV and RTMP form, and a nested LiveSessionMap that in turn carries a list of
 * Good items. Every value, including flags, counts and times, is stored as a String exactly as
 * set, with no parsing or validation. LiveSessionMap and Good are non-static inner classes, so
 * each instance is tied to an enclosing LiveModel and must be created through one. toString
 * reaches down through the session into its goods list, so the nested objects have to be filled in
 * before it is called.
 */
package cordova.plugins.live;

import java.util.ArrayList;

public class LiveModel {
    /**
     * These five fields start as null explicitly and the rest get null by Java default, so every
     * getter returns null until its setter runs.
     */
    private String id = null;
    /**
     * Kept as text rather than a boolean, so callers compare the string value themselves; toString
     * prints it verbatim.
     */
    private String isLive = null;
    private String pullAddrM3u8 = null;
    private String nickName = null;
    private String roomName = null;
    private String pullAddrFlv;
    private String avatarUrl;
    private String pullAddrRtmp;
    private String userName;
    private String appUserName;
    /**
     * A count held as a String; nothing here converts it to a number, so a non-numeric value is
     * accepted unchanged.
     */
    private String affiliations_count;
    private String roomImg;
    private String record;
    private String mobile;
    /**
     * Null until setLiveSessionMap is called; toString dereferences it without a check.
     */
    private LiveSessionMap liveSessionMap;

    /**
     * Leaves every field null; values are filled in afterwards one setter at a time.
     */
    public LiveModel() {
    }

    // 设置id
    public void setId(String id) {
        this.id = id;
    }
    // get id
    public String getId() {
        return id;
    }

    // 设置是否直播
    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }
    // 返回是否直播
    public String getIsLive() {
        return isLive;
    }

    // 设置拉流地址m3u8
    public void setPullAddrM3u8 (String pullAddrM3u8) {
        this.pullAddrM3u8 = pullAddrM3u8;
    }
    // 返回拉流地址m3u8
    public String getPullAddrM3u8() {
        return pullAddrM3u8;
    }

    // 设置nickName
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    // get nickName
    public String getNickName() {
        return nickName;
    }

    // 设置roomName
    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
    // get roomName
    public String getRoomName() {
        return roomName;
    }

    // 设置拉流地址Flv
    public void setPullAddrFlv (String pullAddrFlv) {
        this.pullAddrFlv = pullAddrFlv;
    }
    // 返回拉流地址Flv
    public String getPullAddrFlv() {
        return pullAddrFlv;
    }

    // 设置avatarUrl
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
    // get avatarUrl
    public String getAvatarUrl() {
        return avatarUrl;
    }

    // 设置拉流地址pullAddrRtmp
    public void setPullAddrRtmp (String pullAddrRtmp) {
        this.pullAddrRtmp = pullAddrRtmp;
    }
    // 返回拉流地址pullAddrRtmp
    public String getPullAddrRtmp() {
        return pullAddrRtmp;
    }

    // 设置appUserName
    public void setAppUserName (String appUserName) {
        this.appUserName = appUserName;
    }
    // 返回appUserName
    public String getAppUserName() {
        return appUserName;
    }

    // 设置affiliations_count
    public void setAffiliations_count (String affiliations_count) {
        this.affiliations_count = affiliations_count;
    }
    // 返回affiliations_count
    public String getAffiliations_count() {
        return affiliations_count;
    }

    // 设置房间图片
    public void setRoomImg (String roomImg) {
        this.roomImg = roomImg;
    }
    // get roomImg
    public String getRoomImg() {
        return roomImg;
    }

    // 设置record
    public void setRecord (String record) {
        this.record = record;
    }
    // get record
    public String getRecord() {
        return record;
    }

    // 设置mobile
    public void setMobile (String mobile) {
        this.mobile = mobile;
    }
    // get mobile
    public String getMobile() {
        return mobile;
    }

    // 设置userName
    public void setUserName (String userName) {
        this.userName = userName;
    }
    // get userName
    public String getUserName() {
        return userName;
    }
    // 设置LiveSessionMap
    public void setLiveSessionMap (LiveSessionMap liveSessionMap) {
        this.liveSessionMap = liveSessionMap;
    }
    // get LiveSessionMap
    public LiveSessionMap getLiveSessionMap() {
        return liveSessionMap;
    }

    //重写toString方法
    public String toString() {
        // Needs liveSessionMap and its goods list both set, since it calls toString and size() on
        // them; a null in either throws NullPointerException. Other null fields print as "null".
        // With pullAddrM3u8 "a.m3u8", isLive "1", a session whose chatroomId is "c1" and
        // sessionImgUrl "i.png", and two goods, the result is "a.m3u8 - 1_c1 - i.png_2".
        return this.pullAddrM3u8 + " - " + this.isLive + "_" + liveSessionMap.toString()+ "_" + liveSessionMap.getGoodsList().size();
    }




    /**
     * Being an inner class, it can be built only with an enclosing LiveModel, e.g. model.new
     * LiveSessionMap() from within this package. It must still be attached with setLiveSessionMap,
     * because creating it does not link it to that model.
     */
    class LiveSessionMap {
        private String sessionId;
        private String chatroomId;
        private String appUserId;
        private String sessionName;
        private String sessionDescrip;
        /**
         * Scheduled and real start and end times are separate String pairs; nothing here relates
         * or orders them.
         */
        private String startTime;
        private String endTime;
        private String realStartTime;
        private String realEndTime;
        private String sessionImgUrl;
        private String sessionImgUrlLocal;
        private String beginFlag;
        private String categoryId;
        private String broadcastAddr;
        private String recordDuration;
        /**
         * A plain String kept apart from goodsList; setting one never updates the other.
         */
        private String goods;

        /**
         * Null until setGoodsList runs, and until then getGoodsList also returns null.
         */
        private ArrayList<Good> goodsList;

        LiveSessionMap() {
        }

        // 设置sessionId
        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
        // get sessionId
        public String getSessionId() {
            return sessionId;
        }

        // 设置chatroomId
        public void setChatroomId(String chatroomId) {
            this.chatroomId = chatroomId;
        }
        // get chatroomId
        public String getChatroomId() {
            return chatroomId;
        }

        // 设置appUserId
        public void setAppUserId(String appUserId) {
            this.appUserId = appUserId;
        }
        // get appUserId
        public String getAppUserId() {
            return appUserId;
        }

        // 设置sessionName
        public void setSessionName(String sessionName) {
            this.sessionName = sessionName;
        }
        // get sessionName
        public String getSessionName() {
            return sessionName;
        }

        // 设置sessionDescrip
        public void setSessionDescrip(String sessionDescrip) {
            this.sessionDescrip = sessionDescrip;
        }
        // get sessionDescrip
        public String getSessionDescrip() {
            return sessionDescrip;
        }

        // 设置startTime
        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
        // get startTime
        public String getStartTime() {
            return startTime;
        }

        // 设置endTime
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }
        // get endTime
        public String getEndTime() {
            return endTime;
        }

        // 设置realStartTime
        public void setRealStartTime(String realStartTime) {
            this.realStartTime = realStartTime;
        }
        // get realStartTime
        public String getRealStartTime() {
            return realStartTime;
        }

        // 设置realEndTime
        public void setRealEndTime(String realEndTime) {
            this.realEndTime = realEndTime;
        }
        // get realEndTime
        public String getRealEndTime() {
            return realEndTime;
        }

        // 设置sessionImgUrl
        public void setSessionImgUrl(String sessionImgUrl) {
            this.sessionImgUrl = sessionImgUrl;
        }
        // get sessionImgUrl
        public String getSessionImgUrl() {
            return sessionImgUrl;
        }

        // 设置sessionImgUrlLocal
        public void setSessionImgUrlLocal(String sessionImgUrlLocal) {
            this.sessionImgUrlLocal = sessionImgUrlLocal;
        }
        // get sessionImgUrlLocal
        public String getSessionImgUrlLocal() {
            return sessionImgUrlLocal;
        }

        // 设置beginFlag
        public void setBeginFlag(String beginFlag) {
            this.beginFlag = beginFlag;
        }
        // get beginFlag
        public String getBeginFlag() {
            return beginFlag;
        }

        // 设置categoryId
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
        // get categoryId
        public String getCategoryId() {
            return categoryId;
        }

        // 设置broadcastAddr
        public void setBroadcastAddr(String broadcastAddr) {
            this.broadcastAddr = broadcastAddr;
        }
        // get broadcastAddr
        public String getBroadcastAddr() {
            return broadcastAddr;
        }

        // 设置recordDuration
        public void setRecordDuration(String recordDuration) {
            this.recordDuration = recordDuration;
        }
        // get recordDuration
        public String getRecordDuration() {
            return recordDuration;
        }

        // 设置goods
        public void setGoods(String goods) {
            this.goods = goods;
        }
        // get goods
        public String getGoods() {
            return goods;
        }

        // get goodsList
        public ArrayList<Good> getGoodsList() {
            // Returns the stored list itself, so adding or removing items through it changes this
            // session, and with it the size that LiveModel.toString reports.
            return goodsList;
        }

        // 设置goodsList
        public void setGoodsList(ArrayList<Good> goodsList) {
            // Keeps the caller's list reference as given, so later changes the caller makes to
            // that list show up here.
            this.goodsList = goodsList;
        }


        //重写toString方法
        public String toString() {
            // Uses only chatroomId and sessionImgUrl; e.g. "c1" and "i.png" give "c1 - i.png", and
            // an unset field prints as "null".
            return this.chatroomId + " - " + this.sessionImgUrl;
        }


    }
    /**
     * 商品
     */
    class Good {
        /**
         * One item in a session's goods list; like the session, it needs an enclosing LiveModel
         * instance to be created.
         */
        private String id;
        private String name;
        private String purchaseLink;
        private String subhead;
        /**
         * Price and unit are Strings, kept as given with no numeric handling.
         */
        private String price;
        private String unit;
        private String imgUrl;
        /**
         * Stored beside imgUrl as an independent value; neither setter touches the other.
         */
        private String imgUrlLocal;

        Good() {

        }

        // 设置id
        public void setId(String id) {
            this.id = id;
        }
        // get id
        public String getId() {
            return id;
        }

        // 设置name
        public void setName(String name) {
            this.name = name;
        }
        // get name
        public String getName() {
            return name;
        }

        // 设置imgUrl
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
        // get imgUrl
        public String getImgUrl() {
            return imgUrl;
        }

        // 设置imgUrlLocal
        public void setImgUrlLocal(String imgUrlLocal) {
            this.imgUrlLocal = imgUrlLocal;
        }
        // get imgUrlLocal
        public String getImgUrlLocal() {
            return imgUrlLocal;
        }

        // 设置purchaseLink
        public void setPurchaseLink(String purchaseLink) {
            this.purchaseLink = purchaseLink;
        }
        // get purchaseLink
        public String getPurchaseLink() {
            return purchaseLink;
        }

        // 设置subhead
        public void setSubhead(String subhead) {
            this.subhead = subhead;
        }
        // get subhead
        public String getSubhead() {
            return subhead;
        }

        // 设置price
        public void setPrice(String price) {
            this.price = price;
        }
        // get price
        public String getPrice() {
            return price;
        }

        // 设置unit
        public void setUnit(String unit) {
            this.unit = unit;
        }
        // get unit
        public String getUnit() {
            return unit;
        }



        //重写toString方法
        public String toString() {
            // Joins purchaseLink, price and unit with " - " and "_": a link "L", price "9.9" and
            // unit "kg" give "L - 9.9_kg". Unset values appear as "null".
            return this.purchaseLink + " - " + this.price+"_"+this.unit;
        }
    }

}
