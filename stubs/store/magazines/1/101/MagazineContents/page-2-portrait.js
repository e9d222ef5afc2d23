var page = {"layers":[
 {"type":"image","content":"images/page-2p-image-0@2x~ipad.png","width":768,"height":1024,"left":0,"top":0},
 {"type":"text","content":"<p>Nummer 1, pagina 3.</p><p>Een korte tekst die horizontaal scrolt.</p>","width":600,"height":160,"left":84,"top":60,"scroll":"horizontal"},
 {"type":"video","content":"media/video.mp4","width":600,"height":300,"left":84,"top":260}
],
"vhotSpots":[
 {"id":1,"triggerLeft":234,"triggerTop":640,"triggerWidth":300,"triggerHeight":200,"overlayLeft":84,"overlayTop":600,"overlayWidth":600,"overlayHeight":340,"overlayHref":"media/video.mp4"}
]};
