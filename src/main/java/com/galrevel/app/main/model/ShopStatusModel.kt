/*
 * Model holding a single shop status flag, which defaults to false.
 */
package com.galrevel.app.main.model

class ShopStatusModel : BaseModel() {
    var shopStatus = false
}
