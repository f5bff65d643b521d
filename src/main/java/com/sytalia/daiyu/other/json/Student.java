/*
 * Holds one ObjectList entry: Task in name, ID in age, RecipientID in url.
 */
package com.sytalia.daiyu.other.json;

//自定义一个类，存储网络上的json数据
public class Student {
    public String name;
    public int age;
    public String url;

}
