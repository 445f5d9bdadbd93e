/*
 * Holds the reward response as an outer bean whose data is a DataBean with five String fields.
 * Unlike the other beans' data holders, this DataBean extends Entity, so it can be passed wherever
 * an Entity is expected. Every field stays null until it is set.
 */
package cn.ralvonex.light.reader.model.bean;

import cn.ralvonex.bo.Entity;

/**
 * Response of dsdata/: what the reward screen needs to reward a book's author (merchant id and
 * number, signature, ext4). getName, the author, is filled in by the reader from the contents.
 */
public class DonationInfoBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean extends Entity {
        private String merId;
        private String merNum;
        private String sign;
        /**
         * The field itself is named getName, which is why its accessors come out as getGetName and
         * setGetName.
         */
        private String getName;
        private String ext4;

        public String getMerId() {
            return merId;
        }

        public String getMerNum() {
            return merNum;
        }

        public String getSign() {
            return sign;
        }

        public String getGetName() {
            return getName;
        }

        public String getExt4() {
            return ext4;
        }

        public void setMerId(String merId) {
            this.merId = merId;
        }

        public void setMerNum(String merNum) {
            this.merNum = merNum;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setGetName(String getName) {
            this.getName = getName;
        }

        public void setExt4(String ext4) {
            this.ext4 = ext4;
        }
    }
}
