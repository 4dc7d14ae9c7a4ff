/*
 * Serializable shape of an interest-circle list response. The cn status, code and message sit
 * beside a Data object that wraps the list of circles. The code here only declares the fields and
 * does no parsing.
 */
package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;
import java.util.List;

public class InterestsData implements Serializable {

        public int cn;
        public String code;
        public Data data;
        public String message;

        /**
         * Both nested classes are inner, not static, so each instance belongs to an enclosing
         * InterestsData.
         */
        public class InterestCirclesData implements Serializable{
            public Object _id;
            public String slogan;
            public String desc;
            public Object userIds;
            public int userCount;
            public String name;
            public int hidden;
            public String logo;
            public int id;
            public int insertTime;
            public boolean isLoading;
            public int hasIn;
            public List<Object> flags;
        }

        public class Data implements Serializable{
            public List<InterestCirclesData> interestCirclesData;
        }

}
