/*
 * Carries one batch of found band devices and a finish flag to the web page. Callers set both
 * through setters and build each device with the ClientsBean constructor.
 */
package com.galvebex.healthaide.handring.model;

import java.util.List;

/**
 * 手环搜索结果，由Gson转成JSON交给网页
 */
public class SearchResult {
    private List<ClientsBean> clients;//搜索到的设备
    /**
     * Held as a String rather than a boolean, so its JSON value is text.
     */
    private String is_finish;//搜索是否结束

    public void setClients(List<ClientsBean> clients) {
        this.clients = clients;
    }

    public void setIs_finish(String is_finish) {
        this.is_finish = is_finish;
    }

    public static class ClientsBean {
        private String name;//设备名
        private String UUID;//设备地址，连接时网页以 UUID 传回

        public ClientsBean(String name, String UUID) {
            this.name = name;
            this.UUID = UUID;
        }
    }
}
