/*
 * Business licence fields, filled by the Gson converter, which sets private fields by reflection.
 */
package com.bdjahjeg.amndamg

import java.io.Serializable

/**
 * Business licence fields, named as the licence service's JSON keys.
 */
class ResultsResponse : Serializable {
    /**
     * No setters exist, so each field stays null unless the JSON carried its key.
     */
    private var 社会信用代码: WordsResultBean? = null
    private var 组成形式: WordsResultBean? = null
    private var 经营范围: WordsResultBean? = null
    private var 成立日期: WordsResultBean? = null
    private var 法人: WordsResultBean? = null
    private var 注册资本: WordsResultBean? = null
    private var 证件编号: WordsResultBean? = null
    private var 地址: WordsResultBean? = null
    private var 单位名称: WordsResultBean? = null
    private var 有效期: WordsResultBean? = null
    private var 核准日期: WordsResultBean? = null
    private var 类型: WordsResultBean? = null

    /**
     * Read-only getters; null means the key was missing from the answer or was null there.
     */
    fun get社会信用代码(): WordsResultBean? = 社会信用代码
    fun get组成形式(): WordsResultBean? = 组成形式
    fun get经营范围(): WordsResultBean? = 经营范围
    fun get成立日期(): WordsResultBean? = 成立日期
    fun get法人(): WordsResultBean? = 法人
    fun get注册资本(): WordsResultBean? = 注册资本
    fun get证件编号(): WordsResultBean? = 证件编号
    fun get地址(): WordsResultBean? = 地址
    fun get单位名称(): WordsResultBean? = 单位名称
    fun get有效期(): WordsResultBean? = 有效期
    fun get核准日期(): WordsResultBean? = 核准日期
    fun get类型(): WordsResultBean? = 类型
}
