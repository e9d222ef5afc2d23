var page = {"layers":[
 {"type":"image","content":"images/page-1l-image-0@2x~ipad.png","width":1024,"height":768,"left":0,"top":0},
 {"type":"image","content":"media/photo.png","width":300,"height":200,"left":112,"top":100},
 {"type":"image","content":"media/close.png","width":40,"height":40,"left":872,"top":100,"hidden":"true","id":"close1"}
],
"hotSpots":[
 {"id":1,"triggerLeft":112,"triggerTop":100,"triggerWidth":300,"triggerHeight":200,"overlayLeft":512,"overlayTop":100,"overlayWidth":400,"overlayHeight":300,"overlayHref":"media/overlay.png","x-image-href":"media/close.png","x-image-width":40,"x-image-height":40,"xId":"close1"}
],
"hyperlinks":[
 {"id":1,"triggerLeft":112,"triggerTop":600,"triggerWidth":300,"triggerHeight":80,"url":"mailto:info@example.com"}
]};
