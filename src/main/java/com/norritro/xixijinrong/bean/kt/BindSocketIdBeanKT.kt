package com.norritro.xixijinrong.bean.kt

import com.pritevex.tpzh.bean.BaseSocketBean

/**
 * Answer of binding the socket client id; only code and msg are read.
 */
class BindSocketIdBeanKT : BaseSocketBean()
