var page = {"layers":[
 {"type":"image","content":"images/page-0l-image-0@2x~ipad.png","width":1024,"height":768,"left":0,"top":0},
 {"type":"text","content":"<p>Welkom bij nummer 1.</p><p>Een korte tekst die verticaal scrolt.</p>","width":500,"height":240,"left":112,"top":80,"scroll":"vertical"}
],
"hyperlinks":[
 {"id":1,"triggerLeft":112,"triggerTop":600,"triggerWidth":280,"triggerHeight":80,"url":"#page-2","page":"2"},
 {"id":2,"triggerLeft":632,"triggerTop":600,"triggerWidth":280,"triggerHeight":80,"url":"http://127.0.0.1/info.html"}
]};
