/*
 * Relative endpoint paths for relation requests: add, delete one, list or count, and delete all of
 * one type.
 */
package cn.garmevio.api.req.relation;

public interface RelationUri {
    /**
     * 关系接口
     */
    /**
     * 添加一个关系
     */
    String RELATION_ADD = "Relation/AddRelation";

    /**
     * 删除一个关系
     */
    String RELATION_DEL = "Relation/DelRelation";

    /**
     * 获取关系列表
     */
    String RELATION_GET_LIST = "Relation/GetRelation";

    /**
     * 删除某一类的所有关系列表
     */
    String RELATION_DEL_ALL_REL = "Relation/DelAllRelation";
}
