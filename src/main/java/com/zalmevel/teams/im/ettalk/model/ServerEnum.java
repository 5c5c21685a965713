/*
 * Lists the server environments the app can point at. Each one has six base URLs: the main web
 * host, the IM host, the upload host, the socket IO resource host, the download host that needs no
 * auth, and the document host. The constructor copies them into final fields in that order, so
 * callers pick a constant and read its hosts directly.
 */
package com.zalmevel.teams.im.ettalk.model;

/**
 * Server Env Enum
 */
public enum ServerEnum {
    // 正式环境
    formal("https://www.alpha.example/", "https://im.alpha.example/","https://up.alpha.example/", "https://cdn.alpha.example/cdnstatic/"
    ,"http://dl.alpha.example/","https://doc.alpha.example/"),
    // 测试环境
    beta("https://www.bravo.example/", "https://im.bravo.example/","https://up.bravo.example/",  "https://imapp.bravo.example/cdnstatic/"
    , "https://dl.bravo.example/","https://doc.bravo.example/"),
    // 预发布环境
    release("https://www.charlie.example/", "https://im.charlie.example:434/","https://file.charlie.example/","https://im.charlie.example:434/"
    ,"https://file.charlie.example/","https://doc.charlie.example/"),
    // 测试环境
    test("https://www.delta.example/", "https://im.delta.example:433/","https://file.delta.example/","https://im.delta.example:433/"
    , "https://file.delta.example/","https://doc.delta.example/"),

    //自定义环境
    custom("https://www.delta.example/", "https://im.delta.example:433/","https://file.delta.example/","https://im.delta.example:433/"
    ,"https://file.delta.example/","https://doc.delta.example/");

    public final String host;
    public final String imHost;
    public final String uploadHost;
    /**
     * socket IO 资源地址
     */
    public final String socketResourceHost;
    public final String noAuthDownloadHost;
    public final String documentHost;

    /**
     * The fourth argument is stored as socketResourceHost. The argument order must stay in line
     * with the constant definitions above.
     */
    ServerEnum(String host, String imHost, String uploadHost, String sockIoHost, String noAuthDownloadHost, String documentHost) {
        this.host = host;
        this.imHost = imHost;
        this.uploadHost = uploadHost;
        this.socketResourceHost = sockIoHost;
        this.noAuthDownloadHost = noAuthDownloadHost;
        this.documentHost = documentHost;
    }
}
