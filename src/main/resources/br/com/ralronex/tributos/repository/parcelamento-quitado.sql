select p.id as idParcelamento
  from tribparcelamento p
 where p.id = ?
   and exists (select 1 from tribdebito d where d.idparcelamento = p.id)
   and not exists (select 1
                     from tribdebito d
                     join tribdebitoparcela dp on dp.entidade = d.entidade and dp.exercicio = d.exercicio
                                             and dp.tipocadastro = d.tipocadastro and dp.cadastrogeral = d.cadastrogeral
                                             and dp.guiarecolhimento = d.guiarecolhimento and dp.subdivida = d.subdivida
                     left join tribsituacaoparcela sp on sp.situacaoparcela = dp.situacaodebito
                    where d.idparcelamento = p.id
                      and coalesce(sp.tiposituacaoparcela, 'ABERTO') <> 'PAGO')
