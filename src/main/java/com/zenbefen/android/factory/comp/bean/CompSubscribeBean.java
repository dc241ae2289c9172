/*
 * Holds one subscription entry as eight string fields and lets it travel between Android
 * components in a Parcel. CompSubscribeDataPrase fills it through the setters from a JSON
 * response. The Parcel constructor rebuilds it by reading the fields back in the order
 * writeToParcel writes them. CREATOR is the hook the framework calls to do that rebuilding.
 */
package com.zenbefen.android.factory.comp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CompSubscribeBean implements Parcelable {

    private String id;
    private String name;
    private String column_id;
    private String current_num;
    private String has_live;
    private String indexpic;
    private String is_subscribe;//是否已经被关注
    private String brief;

    public CompSubscribeBean() {
    }

    /**
     * Reads the eight strings in the same order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later value into the wrong
     * field.
     */
    protected CompSubscribeBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        column_id = in.readString();
        current_num = in.readString();
        has_live = in.readString();
        indexpic = in.readString();
        is_subscribe = in.readString();
        brief = in.readString();
    }

    /**
     * writeString also accepts null, so fields that were never set come back as null rather than
     * failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(column_id);
        dest.writeString(current_num);
        dest.writeString(has_live);
        dest.writeString(indexpic);
        dest.writeString(is_subscribe);
        dest.writeString(brief);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework calls this to rebuild beans from a Parcel, either one at a time or as arrays
     * of the requested size.
     */
    public static final Creator<CompSubscribeBean> CREATOR = new Creator<CompSubscribeBean>() {
        @Override
        public CompSubscribeBean createFromParcel(Parcel in) {
            return new CompSubscribeBean(in);
        }

        @Override
        public CompSubscribeBean[] newArray(int size) {
            return new CompSubscribeBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public String getCurrent_num() {
        return current_num;
    }

    public void setCurrent_num(String current_num) {
        this.current_num = current_num;
    }

    public String getHas_live() {
        return has_live;
    }

    public void setHas_live(String has_live) {
        this.has_live = has_live;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    /**
     * Kept as text, exactly as copied from the JSON, so callers compare strings rather than
     * booleans.
     */
    public String getIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(String is_subscribe) {
        this.is_subscribe = is_subscribe;
    }
}
