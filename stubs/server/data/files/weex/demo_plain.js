// { "framework": "Vue" }
// 借款说明页（stand-in 服务器的 Weex bundle）
new Vue({ el: '#root', render: function (h) { return h('text', { style: { fontSize: '32px' } }, '借款说明') } })
