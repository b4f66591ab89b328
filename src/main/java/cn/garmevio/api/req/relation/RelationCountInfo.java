package cn.garmevio.api.req.relation;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the relation count request.
 */
public class RelationCountInfo extends BaseRespInfo
{
}
