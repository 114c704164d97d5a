package com.galrevel.app.main.model;

//这是首页专题特价通用的model类
public class HeadModel extends BaseModel {
}
