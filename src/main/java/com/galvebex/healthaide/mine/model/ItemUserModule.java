/*
 * Plain holder for one module entry filled by ItemProfile.parserModule.
 */
package com.galvebex.healthaide.mine.model;

public class ItemUserModule {

    public String prompt;
    public String name;
    public String link;
    public String img;
    public String type;

}
