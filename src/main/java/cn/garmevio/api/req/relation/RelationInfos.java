package cn.garmevio.api.req.relation;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the relation list requests.
 */
public class RelationInfos extends BaseRespInfo
{
}
