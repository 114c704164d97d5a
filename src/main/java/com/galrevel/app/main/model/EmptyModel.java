package com.galrevel.app.main.model;

//这是首页专题特价下面为空使用的model类
public class EmptyModel extends BaseModel {
}
